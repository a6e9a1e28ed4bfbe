/*
 * Sends the quit-activity form. A false reply from UrlConnect.quitActivity is raised as a
 * MobileError, so RemoteExecution reports failure with that text. A true reply yields a message
 * tagged "quitActivity" whose isQuit flag is therefore always true.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.form.ActivityActionForm;

public class QuitActivityRemoteTask extends BaseRemoteTask {

	private ActivityActionForm form;

	public QuitActivityRemoteTask(BaseActivity activity, ActivityActionForm form) {
		super(activity);
		this.form = form;
	}

	@Override
	public Message execTask() throws MobileError {
		boolean isQuit = UrlConnect.quitActivity(form);
		if (!isQuit) {
			throw new MobileError("退出活动失败!");
		} else {
			Message message = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isQuit", isQuit);
			bundle.putString("request", "quitActivity");
			message.setData(bundle);
			return message;
		}
	}
}
