/*
 * Sends a batch of forms in one call to getAcitivtyListByAll and returns the list of results under
 * resultList, in a message tagged initMain.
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
 * @ClassName: InitMainRemoteTask
 */
public class InitMainRemoteTask extends BaseRemoteTask {

	private ArrayList<Object> formList;

	public InitMainRemoteTask(BaseActivity activity, ArrayList<Object> formList) {
		super(activity);
		this.formList = formList;
	}

	@Override
	public Message execTask() throws MobileError {
		ArrayList<HttpResult> resultList = UrlConnect
				.getAcitivtyListByAll(formList);

		Message message = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("request", "initMain");
		// A null or empty result list is treated as a system error and thrown. A returned initMain
		// message therefore always holds at least one result.
		if (resultList != null && resultList.size() > 0) {
			data.putParcelableArrayList("resultList", resultList);
		} else {
			throw new MobileError("系统错误!");
		}

		message.setData(data);
		return message;
	}
}
