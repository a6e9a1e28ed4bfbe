/*
 * Logs a member in with a verification-code form on the worker thread, then keeps the result on
 * the device. The member goes into the local database, and the shared preferences switch to
 * code-based auto-login. The constructor opens the database manager and the preferences editor up
 * front, so execTask only has to use them.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.database.DataBaseManager;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.Member;
import com.zenmedor.yaodazi.entity.form.LoginByCodeForm;

public class LoginByCodeRemoteTask extends BaseRemoteTask {

	private LoginByCodeForm form;
	private DataBaseManager dbManager;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public LoginByCodeRemoteTask(BaseActivity activity, LoginByCodeForm form) {
		super(activity);
		this.form = form;
		dbManager = new DataBaseManager(activity);
		preferences = activity.getSharedPreferences("YAODAZI_Preferences",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	@Override
	public Message execTask() throws MobileError {
		Message message = new Message();
		Bundle data = new Bundle();
		Member member = UrlConnect.loginByCode(form);
		// None of this storage runs if loginByCode throws, so a failed login leaves the stored
		// member and preferences as they were.
		dbManager.saveMember(member);
		editor.putString("LoginByCodeMobile", member.getMobile());
		editor.putString("mobile", "");
		editor.putString("pwd", "");
		editor.putBoolean("autoLogin", true);
		editor.commit();
		data.putString("request", "loginbycode");
		data.putBoolean("loginstate", true);
		data.putParcelable("member", member);
		message.setData(data);
		return message;
	}
}
