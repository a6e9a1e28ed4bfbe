/*
 * Holds a single activity id, which reads 0 until set.
 */
package com.zenmedor.yaodazi.entity.form;

public class OpenJoinForm {
	private int ActivityId;

	public int getActivityId() {
		return ActivityId;
	}

	public void setActivityId(int activityId) {
		ActivityId = activityId;
	}

}
