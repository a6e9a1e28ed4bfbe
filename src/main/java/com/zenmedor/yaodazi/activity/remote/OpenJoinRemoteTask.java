/*
 * Sends the open-join form and always returns a message tagged "openJoin", so it never takes
 * RemoteExecution's error path.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.form.OpenJoinForm;

public class OpenJoinRemoteTask extends BaseRemoteTask {

	private OpenJoinForm form;

	public OpenJoinRemoteTask(BaseActivity activity, OpenJoinForm form) {
		super(activity);
		this.form = form;
	}

	@Override
	public Message execTask() {
		Bundle data = new Bundle();
		data.putString("request", "openJoin");
		Message msg = handler.obtainMessage();
		boolean openJoinSuccess = false;
		try {
			openJoinSuccess = UrlConnect.openJoin(form);
			data.putBoolean("openJoinSuccess", openJoinSuccess);
		} catch (Exception e) {
			data.putBoolean("openJoinSuccess", openJoinSuccess);
		}
		msg.setData(data);
		return msg;
	}
}
