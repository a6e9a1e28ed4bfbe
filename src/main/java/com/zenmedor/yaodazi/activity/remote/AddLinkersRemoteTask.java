/*
 * Posts an add-linkers form to the server and returns a message tagged addLinkers that carries the
 * boolean result.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.form.AddLinkersForm;

public class AddLinkersRemoteTask extends BaseRemoteTask {
	AddLinkersForm addLinkersForm;

	public AddLinkersRemoteTask(BaseActivity activity,
			AddLinkersForm addLinkersForm) {
		super(activity);
		this.addLinkersForm = addLinkersForm;
	}

	@Override
	public Message execTask() throws MobileError {
		// Unlike the favorite task, this one does not throw on a false result, so the receiver
		// must read addSuccess to tell success from failure.
		boolean addSuccess = UrlConnect.addLinkers(addLinkersForm);
		Message message = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putBoolean("addSuccess", addSuccess);
		data.putString("request", "addLinkers");
		message.setData(data);
		return message;

	}

}
