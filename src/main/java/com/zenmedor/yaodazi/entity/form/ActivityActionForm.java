/*
 * Holds an activity id and a member id as plain ints with getters and setters; either id reads 0
 * until it is set.
 */
package com.zenmedor.yaodazi.entity.form;

public class ActivityActionForm {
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
