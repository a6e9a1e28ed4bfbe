/*
 * Holds an activity id, a member id and an IsOnline flag.
 */
package com.zenmedor.yaodazi.entity.form;

public class SetOnlineForm {
	private int ActivityId;
	private int MemberId;
	/**
	 * IsOnline is a plain int, so any value is accepted, not only 0 and 1; unset, it reads 0.
	 */
	private int IsOnline;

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

	public int getIsOnline() {
		return IsOnline;
	}

	public void setIsOnline(int isOnline) {
		IsOnline = isOnline;
	}

}
