/*
 * Reports online state from the form and returns an obtained message with no request tag or data
 * of its own, so after RemoteExecution its only content is status success.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.form.SetOnlineForm;

public class SetOnlineRemoteTask extends BaseRemoteTask {

	private SetOnlineForm form;

	public SetOnlineRemoteTask(BaseActivity activity, SetOnlineForm form) {
		super(activity);
		this.form = form;
	}

	@Override
	public Message execTask() throws MobileError {
		UrlConnect.setOnline(form);
		return handler.obtainMessage();
	}
}
