/*
 * Loads the activities tied to a user through getUserActivity and returns them under activityList,
 * in a message tagged getUserActivity.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.ActivityDetails;
import com.zenmedor.yaodazi.entity.form.GetUsersActivityForm;

import java.util.ArrayList;

/**
 * @ClassName: GetUsersActivityRemoteTask
 */
public class GetUsersActivityRemoteTask extends BaseRemoteTask {

	private GetUsersActivityForm form;

	public GetUsersActivityRemoteTask(BaseActivity activity,
			GetUsersActivityForm form) {
		super(activity);
		this.form = form;
	}

	@Override
	public Message execTask() throws MobileError {
		// Request failures propagate as a MobileError. Otherwise the list is passed on without
		// checks, even when it is null or empty.
		ArrayList<ActivityDetails> activityList = UrlConnect
				.getUserActivity(form);
		Message message = handler.obtainMessage();
		Bundle data = new Bundle();
		// This tag is the only thing that tells this reply apart from other tasks that also use
		// the activityList key.
		data.putString("request", "getUserActivity");
		data.putParcelableArrayList("activityList", activityList);
		message.setData(data);
		return message;
	}
}
