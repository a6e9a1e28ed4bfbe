/*
 * Sends the join-activity form. Only a true reply from UrlConnect.joinActivity yields a message
 * tagged "joinActivity" with isJoin, so isJoin is always true there. A false reply is thrown as a
 * MobileError with a join-failed text, which RemoteExecution reports with status failure and that
 * text as eInfo.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.form.ActivityActionForm;

public class JoinActivityRemoteTask extends BaseRemoteTask {

	private ActivityActionForm form;
	
	public JoinActivityRemoteTask(BaseActivity activity, ActivityActionForm form) {
		super(activity);
		this.form = form;
	}

	@Override
	public Message execTask() throws MobileError {
		boolean isJoin = UrlConnect.joinActivity(form);
		if (!isJoin) {
			throw new MobileError("加入活动失败!");
		} else {
			Message message = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isJoin", isJoin);
			bundle.putString("request", "joinActivity");
			message.setData(bundle);
			return message;
		}
	}
}
