/*
 * Holds an activity id, a member id and an image URL string; the URL is stored as given without
 * any check, and it is null until set.
 */
package com.zenmedor.yaodazi.entity.form;

public class SetActivityCoverForm {
	private int ActivityId;
	private int MemberId;
	private String ImageUrl;

	public int getActivityId() {
		return ActivityId;
	}

	public void setActivityId(int activityId) {
		ActivityId = activityId;
	}

	public int getMemberId() {
		return MemberId;
	}

	public void setMemberId(int memberId) {
		MemberId = memberId;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

}
