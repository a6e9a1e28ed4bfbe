/*
 * Submits edits to an activity from the form. A false reply is thrown as a MobileError with a
 * modify-failed text, so only the true case reaches the bundle. There, updateSuccess is always
 * true next to the request tag "updateActivity".
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.form.UpdateActivityForm;

public class UpdateActivityRemoteTask extends BaseRemoteTask {

	private UpdateActivityForm form;

	public UpdateActivityRemoteTask(BaseActivity activity, UpdateActivityForm form) {
		super(activity);
		this.form = form;
	}

	@Override
	public Message execTask() throws MobileError {
		boolean updateSuccess = UrlConnect.updateActivity(form);
		if (!updateSuccess) {
			throw new MobileError("修改失败!");
		} else {
			Message message = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putBoolean("updateSuccess", updateSuccess);
			bundle.putString("request", "updateActivity");
			message.setData(bundle);
			return message;
		}
	}
}
