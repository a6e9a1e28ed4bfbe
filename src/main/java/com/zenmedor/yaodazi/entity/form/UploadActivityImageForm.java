/*
 * Holds an activity id, a member id and an image name; the name is a bare string with no path or
 * type check, and it is null until set.
 */
package com.zenmedor.yaodazi.entity.form;

public class UploadActivityImageForm {
	private int ActivityId;
	private String ImageName;
	private int MemberId;

	public int getMemberId() {
		return MemberId;
	}

	public void setMemberId(int memberId) {
		MemberId = memberId;
	}

	public int getActivityId() {
		return ActivityId;
	}

	public void setActivityId(int activityId) {
		ActivityId = activityId;
	}

	public String getImageName() {
		return ImageName;
	}

	public void setImageName(String imageName) {
		ImageName = imageName;
	}

}
