/*
 * Sends one chat message and always returns a message tagged "addActivityContent", success or not.
 * RemoteExecution therefore marks it success, and the receiver must read sendSuccess instead. The
 * bundle carries the local chat entity, chatMsgId, and the resend flag and id, so the receiver can
 * match the reply to the message it shows.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.MessageEntity;
import com.zenmedor.yaodazi.entity.SendMsgResult;
import com.zenmedor.yaodazi.entity.form.SendMessageForm;

public class SendMessageRemoteTask extends BaseRemoteTask {

	private long chatMsgId;
	private boolean reSend;
	private int reSendMSgId;
	private SendMessageForm sendMsgForm;
	private MessageEntity chatMsg;

	public SendMessageRemoteTask(BaseActivity activity, long chatMsgId,
			MessageEntity chatMsg, SendMessageForm sendMsgForm, boolean reSend,
			int reSendMSgId) {
		super(activity);
		this.sendMsgForm = sendMsgForm;
		this.chatMsg = chatMsg;
		this.chatMsgId = chatMsgId;
		this.reSend = reSend;
		this.reSendMSgId = reSendMSgId;
	}

	@Override
	public Message execTask() {
		Message message = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("request", "addActivityContent");
		data.putParcelable("chatMsg", chatMsg);
		data.putBoolean("reSend", reSend);
		data.putInt("reSendMSgId", reSendMSgId);

		try {
			SendMsgResult msgResult = UrlConnect.sendMessage(sendMsgForm);
			// Only on success are the server's creation time and image URL added; both failure
			// paths send the same bundle without them.
			data.putBoolean("sendSuccess", true);
			data.putString("sendTime", msgResult.getCreateTime());
			data.putString("imageUrl", msgResult.getImageUrl());
			data.putLong("chatMsgId", chatMsgId);
			message.setData(data);
		} catch (MobileError e) {
			data.putLong("chatMsgId", chatMsgId);
			data.putBoolean("sendSuccess", false);
			e.setAction("addActivityContent");
			message.setData(data);
		} catch (Exception e) {
			data.putLong("chatMsgId", chatMsgId);
			data.putBoolean("sendSuccess", false);
			message.setData(data);
		}
		return message;
	}
}
