/*
 * Asks the server to cancel an activity and returns a message tagged cancelActivity. A refused
 * cancel is raised as a MobileError, so a returned message always holds isCancel set to true.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.form.ActivityActionForm;

/**
 * @ClassName: CancelActivityRemoteTask
 * @Description: 取消活动
 */
public class CancelActivityRemoteTask extends BaseRemoteTask {

	private ActivityActionForm form;

	public CancelActivityRemoteTask(BaseActivity activity,
			ActivityActionForm form) {
		super(activity);
		this.form = form;
	}

	@Override
	public Message execTask() throws MobileError {
		boolean isCancel = UrlConnect.cancelActivity(form);

		// Throwing here means no message is built for a failed cancel.
		if (!isCancel) {
			throw new MobileError("取消活动失败!");
		}

		Message message = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isCancel", isCancel);
		bundle.putString("request", "cancelActivity");
		message.setData(bundle);
		return message;

	}

}
