/*
 * Carries an activity id and a member id for a details request; both are plain ints that read 0
 * until set.
 */
package com.zenmedor.yaodazi.entity.form;

public class ActivityDetailsForm {
	private int ActivityId;
	private int MemberId;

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

}
