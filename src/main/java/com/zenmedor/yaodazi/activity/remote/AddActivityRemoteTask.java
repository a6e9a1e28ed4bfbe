/*
 * Sends a new-activity form to the server and returns the activity id it gets back. The id goes
 * into a handler message tagged addActivity, for the caller to route back to the owning
 * BaseActivity.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.form.AddActivityForm;

/**
 * @ClassName: AddActivityRemoteTask
 * @Description: 添加活动网络任务
 * 
 */
public class AddActivityRemoteTask extends BaseRemoteTask {
	AddActivityForm addActivityForm;

	public AddActivityRemoteTask(BaseActivity activity,
			AddActivityForm addActivityForm) {
		super(activity);
		this.addActivityForm = addActivityForm;
	}

	@Override
	public Message execTask() throws MobileError {
		// Overwrites any joiner limit the caller set on the form with 50 before it is sent, so the
		// passed-in form object itself is changed.
		addActivityForm.setMaxJoinerQty(50);
		int activityId = UrlConnect.addActivity(addActivityForm);
		Message message = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("request", "addActivity");
		data.putInt("activityId", activityId);
		message.setData(data);
		return message;
	}

}
