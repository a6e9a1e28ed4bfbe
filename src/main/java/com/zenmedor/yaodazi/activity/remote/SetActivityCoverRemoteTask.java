/*
 * Sets an activity's cover from the form. A false reply becomes a MobileError with a
 * set-cover-failed text. A true reply returns a message holding only the request tag
 * "setActivityCover".
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.form.SetActivityCoverForm;

public class SetActivityCoverRemoteTask extends BaseRemoteTask {

	private SetActivityCoverForm form;

	public SetActivityCoverRemoteTask(BaseActivity activity,
			SetActivityCoverForm form) {
		super(activity);
		this.form = form;
	}

	@Override
	public Message execTask() throws MobileError {
		boolean success = UrlConnect.setActivityCover(form);
		if (!success) {
			throw new MobileError("设置活动封面失败");
		} else {
			Message message = handler.obtainMessage();
			Bundle data = new Bundle();
			data.putString("request", "setActivityCover");
			message.setData(data);
			return message;
		}
	}
}
