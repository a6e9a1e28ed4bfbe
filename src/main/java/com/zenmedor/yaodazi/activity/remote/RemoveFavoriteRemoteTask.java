/*
 * Asks the server to remove a favourite described by the form. A false reply becomes a MobileError
 * with a generic operation-failed text. A true reply yields a message tagged "removeFavorite"
 * whose isRemove flag is therefore always true.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.form.ActivityActionForm;

public class RemoveFavoriteRemoteTask extends BaseRemoteTask {

	private ActivityActionForm form;

	public RemoveFavoriteRemoteTask(BaseActivity activity, ActivityActionForm form) {
		super(activity);
		this.form = form;
	}

	@Override
	public Message execTask() throws MobileError {
		boolean isRemove = UrlConnect.removeFavorite(form);
		if (!isRemove) {
			throw new MobileError("操作失败!");
		} else {
			Message message = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isRemove", isRemove);
			bundle.putString("request", "removeFavorite");
			message.setData(bundle);
			return message;
		}
	}
}
