/*
 * Asks the server to add a favorite and, on success, returns a message tagged addFavorite. A
 * failed request comes out as a MobileError instead of a message.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.form.ActivityActionForm;

/**
 * @ClassName: AddFavoriteRemoteTask
 * @Description: 添加收藏夹
 */
public class AddFavoriteRemoteTask extends BaseRemoteTask {

	private ActivityActionForm form;

	public AddFavoriteRemoteTask(BaseActivity activity, ActivityActionForm form) {
		super(activity);
		this.form = form;
	}

	@Override
	public Message execTask() throws MobileError {
		boolean isAddSuccess = UrlConnect.addFavorite(form);
		// A false result is turned into a MobileError, so any returned message always carries
		// isAddSuccess set to true.
		if (!isAddSuccess) {
			throw new MobileError("操作失败!");
		}

		Message message = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isAddSuccess", isAddSuccess);
		bundle.putString("request", "addFavorite");
		message.setData(bundle);
		return message;
	}

}
