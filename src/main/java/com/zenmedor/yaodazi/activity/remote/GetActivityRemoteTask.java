/*
 * Fetches one activity's details using the form and returns them as a parcelable under
 * activityDetails, in a message tagged getActivityById.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.ActivityDetails;
import com.zenmedor.yaodazi.entity.form.ActivityDetailsForm;

/**
 * @ClassName: GetActivityRemoteTask
 * @Description: 获取活动 详情
 * 
 */
public class GetActivityRemoteTask extends BaseRemoteTask {

	private ActivityDetailsForm form;

	public GetActivityRemoteTask(BaseActivity activity, ActivityDetailsForm form) {
		super(activity);
		this.form = form;
	}

	@Override
	public Message execTask() throws MobileError {
		// Errors from the lookup propagate as a MobileError. A null result is not checked and
		// reaches the receiver as a null parcelable.
		ActivityDetails activityDetails = UrlConnect.getActivityById(form);

		Message message = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putParcelable("activityDetails", activityDetails);
		bundle.putString("request", "getActivityById");
		message.setData(bundle);
		return message;
	}

}
