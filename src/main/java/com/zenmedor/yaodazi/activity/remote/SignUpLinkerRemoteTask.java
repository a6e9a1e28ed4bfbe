/*
 * Fetches the list of signed-up members for the form and returns it under "memberList" with the
 * request tag "getSignUpLinker". The members travel through the bundle as parcelables, so Member
 * must stay Parcelable for putParcelableArrayList to compile.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.Member;
import com.zenmedor.yaodazi.entity.form.SignUpLinkerForm;

import java.util.ArrayList;

public class SignUpLinkerRemoteTask extends BaseRemoteTask {

	SignUpLinkerForm form;

	public SignUpLinkerRemoteTask(BaseActivity activity,
			SignUpLinkerForm form) {
		super(activity);
		this.form = form;
	}

	@Override
	public Message execTask() throws MobileError {
		ArrayList<Member> memberList = UrlConnect.getSignUpLinker(form);
		Message message = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putParcelableArrayList("memberList", memberList);
		data.putString("request", "getSignUpLinker");
		message.setData(data);
		return message;
	}
}
