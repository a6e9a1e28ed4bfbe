/*
 * Sends a mixed list of forms in one call that fetches version and login results. The returned
 * HttpResult list is packed into a Message tagged "getVersionAndLogin" for the base class's
 * handler.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.HttpResult;

import java.util.ArrayList;

public class VersionAndLoginRemoteTask extends BaseRemoteTask {

	private ArrayList<Object> formList;

	public VersionAndLoginRemoteTask(BaseActivity activity,
			ArrayList<Object> formList) {
		super(activity);
		this.formList = formList;
	}

	@Override
	public Message execTask() throws MobileError {
		ArrayList<HttpResult> resultList = UrlConnect
				.getVersionAndLogin(formList);

		Message msg = handler.obtainMessage();

		Bundle data = new Bundle();
		data.putString("request", "getVersionAndLogin");

		// A null or empty result list is raised as a MobileError instead of being sent, so a
		// receiver can rely on resultList holding at least one entry. HttpResult must be
		// Parcelable for putParcelableArrayList to accept it.
		if (resultList != null && resultList.size() > 0) {
			data.putParcelableArrayList("resultList", resultList);
		} else {
			throw new MobileError("系统错误!");
		}

		msg.setData(data);

		return msg;
	}
}
