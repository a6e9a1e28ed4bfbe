/*
 * Asks the server to close joining for an activity and returns a message tagged closeJoin with a
 * closeJoinSuccess flag. Every exception from the server call is caught here, so that call never
 * makes execTask throw.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.form.CloseJoinForm;

/**
 * @ClassName: CloseJoinRemoteTask
 */
public class CloseJoinRemoteTask extends BaseRemoteTask {

	private CloseJoinForm form;

	public CloseJoinRemoteTask(BaseActivity activity, CloseJoinForm form) {
		super(activity);
		this.form = form;
	}

	@Override
	public Message execTask() {
		// 请求关闭报名，失败时结果为false
		boolean closeJoinSuccess = false;
		Bundle data = new Bundle();
		data.putString("request", "closeJoin");
		Message msg = handler.obtainMessage();
		try {
			closeJoinSuccess = UrlConnect.closeJoin(form);
			data.putBoolean("closeJoinSuccess", closeJoinSuccess);

		} catch (Exception e) {
			data.putBoolean("closeJoinSuccess", closeJoinSuccess);
		}
		msg.setData(data);
		return msg;
	}

}
