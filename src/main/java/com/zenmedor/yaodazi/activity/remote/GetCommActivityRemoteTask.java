/*
 * Sends a GetSameActivityForm to the server and returns the resulting activity list under
 * activityList, in a message tagged getCommActivity.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.ActivityDetails;
import com.zenmedor.yaodazi.entity.form.GetSameActivityForm;

import java.util.ArrayList;

/**
 * @ClassName: GetCommActivityRemoteTask
 */
public class GetCommActivityRemoteTask extends BaseRemoteTask {
	private GetSameActivityForm form;

	public GetCommActivityRemoteTask(BaseActivity activity,
			GetSameActivityForm form) {
		super(activity);
		this.form = form;
	}

	@Override
	public Message execTask() throws MobileError {
		// The map, category and user-activity tasks use the same activityList key, so receivers
		// tell these replies apart only by the request tag.
		ArrayList<ActivityDetails> activityList = UrlConnect
				.getCommActivity(form);
		Message message = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("request", "getCommActivity");
		data.putParcelableArrayList("activityList", activityList);
		message.setData(data);
		return message;
	}
}
