/*
 * Sends a mobile number to the server check and returns a message tagged checkMobile with isCheck
 * set.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;

/**
 * @ClassName: CheckMobileRemoteTask
 * @Description: 验证是否已存在
 */
public class CheckMobileRemoteTask extends BaseRemoteTask {

	private String mobile;

	public CheckMobileRemoteTask(BaseActivity activity, String mobile) {
		super(activity);
		this.mobile = mobile;
	}

	@Override
	public Message execTask() throws MobileError {
		boolean isCheck = UrlConnect.checkMobile(mobile);

		// A false check is reported as an already existing account by throwing a MobileError. As a
		// result, a returned message never carries isCheck set to false.
		if (!isCheck) {
			throw new MobileError("账户已存在!");
		}

		Message message = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isCheck", isCheck);
		bundle.putString("request", "checkMobile");
		message.setData(bundle);
		return message;
	}

}
