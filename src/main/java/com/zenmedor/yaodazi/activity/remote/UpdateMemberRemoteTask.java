/*
 * Updates the member profile from the form and returns the portrait URL string from
 * UrlConnect.updateMember under "portraitUrl", tagged "updateMember". Whatever that call returns,
 * including null, goes into the bundle unchanged.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.form.UpdateMemberForm;

public class UpdateMemberRemoteTask extends BaseRemoteTask {

	private UpdateMemberForm form;

	public UpdateMemberRemoteTask(BaseActivity activity, UpdateMemberForm form) {
		super(activity);
		this.form = form;
	}

	@Override
	public Message execTask() throws MobileError {
		String portraitUrl = UrlConnect.updateMember(form);
		Message message = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("request", "updateMember");
		data.putString("portraitUrl", portraitUrl);
		message.setData(data);
		return message;
	}
}
