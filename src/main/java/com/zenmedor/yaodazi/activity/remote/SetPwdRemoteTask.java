/*
 * Sets the password from the form. When UrlConnect.setPassword returns false, a MobileError with a
 * set-password-failed text is thrown for RemoteExecution to report; otherwise the message holds
 * just the request tag "setPassword".
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.form.SetPwdForm;

public class SetPwdRemoteTask extends BaseRemoteTask {

	private SetPwdForm form;

	public SetPwdRemoteTask(BaseActivity activity, SetPwdForm form) {
		super(activity);
		this.form = form;
	}

	@Override
	public Message execTask() throws MobileError {
		boolean setSuccess = UrlConnect.setPassword(form);
		if (!setSuccess) {
			throw new MobileError("设置密码失败!");
		} else {
			Message message = handler.obtainMessage();
			Bundle data = new Bundle();
			data.putString("request", "setPassword");
			message.setData(data);
			return message;
		}
	}
}
