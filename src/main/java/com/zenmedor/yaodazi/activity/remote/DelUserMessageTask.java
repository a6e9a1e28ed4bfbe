/*
 * Calls readAllMyMessage on the server and, on success, returns a message tagged clearMessage that
 * holds no other data.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.ObtainMessage;

/**
 * @ClassName: DelUserMessageTask
 */
public class DelUserMessageTask extends BaseRemoteTask {
	private ObtainMessage form;

	public DelUserMessageTask(BaseActivity activity, ObtainMessage form) {
		super(activity);
		this.form = form;
	}

	@Override
	public Message execTask() throws MobileError {
		// 请求
		boolean allRead = UrlConnect.readAllMyMessage(form);
		// A false result is raised as a MobileError saying there is nothing to delete, so no
		// clearMessage reply is built.
		if (!allRead) {
			throw new MobileError("没有消息,不用删除!");
		}
		Bundle data = new Bundle();
		data.putString("request", "clearMessage");
		Message message = handler.obtainMessage();
		message.setData(data);
		return message;
	}
}
