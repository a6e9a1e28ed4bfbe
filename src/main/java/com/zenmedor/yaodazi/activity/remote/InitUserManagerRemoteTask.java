/*
 * Sends a list of forms through getUserMsgAndActivity in one call and returns the results under
 * resultList, in a message tagged InitUserManager. Note that this tag starts with a capital
 * letter, unlike the other tags.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.HttpResult;

import java.util.ArrayList;

/**
 * @ClassName: InitUserManagerRemoteTask
 * @Description: init用户管理页面
 * 
 */
public class InitUserManagerRemoteTask extends BaseRemoteTask {

	private ArrayList<Object> formList;

	public InitUserManagerRemoteTask(BaseActivity activity,
			ArrayList<Object> formList) {
		super(activity);
		this.formList = formList;
	}

	@Override
	public Message execTask() throws MobileError {
		ArrayList<HttpResult> resultList = UrlConnect
				.getUserMsgAndActivity(formList);

		Message message = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("request", "InitUserManager");
		// An empty or null result is raised as a system error, so a returned message always has a
		// non-empty resultList.
		if (resultList != null && resultList.size() > 0) {
			data.putParcelableArrayList("resultList", resultList);
		} else {
			throw new MobileError("系统错误!");
		}

		message.setData(data);
		return message;
	}

}
