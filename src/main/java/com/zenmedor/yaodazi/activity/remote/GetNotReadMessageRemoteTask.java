/*
 * Fetches the user's message list through getMyMessageList and returns it under messageList, in a
 * message tagged getMyMessageList.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.ActivityMessage;
import com.zenmedor.yaodazi.entity.form.GetNotReadMessageForm;

import java.util.ArrayList;

/**
 * @ClassName: GetNotReadMessageRemoteTask
 */
public class GetNotReadMessageRemoteTask extends BaseRemoteTask {

	private GetNotReadMessageForm form;

	public GetNotReadMessageRemoteTask(BaseActivity activity,
			GetNotReadMessageForm form) {
		super(activity);
		this.form = form;
	}

	@Override
	public Message execTask() throws MobileError {

		// A MobileError from the fetch leaves execTask without building any message.
		ArrayList<ActivityMessage> messageList = UrlConnect
				.getMyMessageList(form);
		// Unlike the init tasks, this one does no null or empty check, so an empty or null list
		// reaches the receiver as a success.
		Bundle data = new Bundle();
		data.putString("request", "getMyMessageList");
		data.putParcelableArrayList("messageList", messageList);
		Message message = handler.obtainMessage();
		message.setData(data);
		return message;
	}
}
