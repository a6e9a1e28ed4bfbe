/*
 * Sends a friend invitation and returns a message tagged inviteFriend with the boolean
 * inviteSuccess. A false result is returned in the message, not thrown.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.form.InviteFriendForm;

/**
 * @ClassName: InviteFriendRemoteTask
 * @Description: 邀请朋友网络请求操作
 */
public class InviteFriendRemoteTask extends BaseRemoteTask {

	private InviteFriendForm form;

	public InviteFriendRemoteTask(BaseActivity activity, InviteFriendForm form) {
		super(activity);
		this.form = form;
	}

	@Override
	public Message execTask() throws MobileError {
		try {
			boolean inviteSuccess = UrlConnect.inviteFriend(form);

			Message message = handler.obtainMessage();
			Bundle data = new Bundle();
			data.putBoolean("inviteSuccess", inviteSuccess);
			data.putString("request", "inviteFriend");
			message.setData(data);
			return message;
		} catch (MobileError e) {
			// Appends an invitation-failed note to the existing error text and rethrows the same
			// error object. The caller thus sees the original text followed by this note.
			e.setMsg(e.getMsg() + ",邀请信息发送失败！");
			throw e;
		}
	}
}
