/*
 * Holds an activity id, a member id and a start time for a message request.
 */
package com.zenmedor.yaodazi.entity.form;

public class GetMessageForm {
	private int ActivityId;
	private int MemberId;
	/**
	 * The start time stays a raw string that is never parsed; unset, it is null.
	 */
	private String StartDateTime;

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

	public String getStartDateTime() {
		return StartDateTime;
	}

	public void setStartDateTime(String startDateTime) {
		StartDateTime = startDateTime;
	}

}
