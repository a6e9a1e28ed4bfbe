/*
 * Holds one activity id for a photo request; unset, it reads 0.
 */
package com.zenmedor.yaodazi.entity.form;

public class GetActivityPhotosForm {
	private int ActivityId;

	public int getActivityId() {
		return ActivityId;
	}

	public void setActivityId(int activityId) {
		ActivityId = activityId;
	}

}
