/*
 * Requests a verification code for the mobile number, held as a long, and returns the string from
 * UrlConnect.sendVericode under "vericode", tagged "sendVericode". A MobileError from that call
 * passes straight up to RemoteExecution.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;

public class SendVericodeRemoteTask extends BaseRemoteTask {

	private long mobile;

	public SendVericodeRemoteTask(BaseActivity activity, long mobile) {
		super(activity);
		this.mobile = mobile;
	}

	@Override
	public Message execTask() throws MobileError {
		String vericode = UrlConnect.sendVericode(mobile);
		Message message = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("request", "sendVericode");
		data.putString("vericode", vericode);
		message.setData(data);
		return message;
	}
}
