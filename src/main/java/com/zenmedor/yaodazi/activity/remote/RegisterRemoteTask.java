/*
 * Submits the registration form and, when register returns without throwing, sends back a message
 * carrying only the request tag "register". Any result of the register call is not read, so
 * problems reach the caller only as a thrown MobileError or other exception.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.form.RegisterForm;

public class RegisterRemoteTask extends BaseRemoteTask {

	private RegisterForm registerForm;

	public RegisterRemoteTask(BaseActivity activity, RegisterForm registerForm) {
		super(activity);
		this.registerForm = registerForm;
	}

	@Override
	public Message execTask() throws MobileError {
		Message message = handler.obtainMessage();
		Bundle bundle = new Bundle();
		UrlConnect.register(registerForm);
		bundle.putString("request", "register");
		message.setData(bundle);
		return message;
	}
}
