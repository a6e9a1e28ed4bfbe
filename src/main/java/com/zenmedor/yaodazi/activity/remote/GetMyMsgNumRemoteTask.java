/*
 * Gets a message count for the user from the server and returns it as an int under msgNum, in a
 * message tagged getMyMessageNum.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.form.GetNotReadMessageNumForm;

/**
 * @ClassName: GetMyMsgNumRemoteTask
 */
public class GetMyMsgNumRemoteTask extends BaseRemoteTask {

	private GetNotReadMessageNumForm messageform;

	public GetMyMsgNumRemoteTask(BaseActivity activity,
			GetNotReadMessageNumForm messageform) {
		super(activity);
		this.messageform = messageform;
	}

	@Override
	public Message execTask() throws MobileError {
		// The count is stored exactly as returned, with no check for zero or negative values, so
		// the receiver must handle them.
		int msgNum = UrlConnect.getMyMessageNum(messageform);

		Message message = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("request", "getMyMessageNum");
		data.putInt("msgNum", msgNum);
		message.setData(data);
		return message;

	}
}
