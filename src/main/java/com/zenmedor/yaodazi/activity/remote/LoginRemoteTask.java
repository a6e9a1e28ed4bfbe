/*
 * Sends the login form and, if UrlConnect.login returns without throwing, wraps the returned
 * member in a message tagged "login" with loginstate true. Unlike the code login, nothing is
 * written to the database or the preferences here.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.Member;
import com.zenmedor.yaodazi.entity.form.LoginForm;

public class LoginRemoteTask extends BaseRemoteTask {

	private LoginForm loginForm;

	public LoginRemoteTask(BaseActivity activity, LoginForm loginForm) {
		super(activity);
		this.loginForm = loginForm;
	}

	@Override
	public Message execTask() throws MobileError {
		Message message = new Message();
		Bundle bundle = new Bundle();
		Member member = UrlConnect.login(loginForm);
		bundle.putString("request", "login");
		bundle.putBoolean("loginstate", true);
		bundle.putParcelable("member", member);
		message.setData(bundle);
		return message;
	}
}
