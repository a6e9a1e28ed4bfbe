/*
 * Fetches the activities for one category and returns them in a message tagged
 * getActivityListByCategory. The category id is copied alongside the list so the receiver knows
 * which category the list belongs to.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.ActivityDetails;
import com.zenmedor.yaodazi.entity.form.GetActivityListByCategoryForm;

import java.util.ArrayList;

/**
 * @ClassName: GetActivityListRemoteTask
 * @Description: 获取活动列表
 */
public class GetActivityListRemoteTask extends BaseRemoteTask {

	private GetActivityListByCategoryForm form;

	public GetActivityListRemoteTask(BaseActivity activity,
			GetActivityListByCategoryForm form) {
		super(activity);
		this.form = form;
	}

	@Override
	public Message execTask() throws MobileError {
		// 获取活动列表
		ArrayList<ActivityDetails> activityList = UrlConnect
				.getActivityListByCategory(form);

		Message message = handler.obtainMessage();
		Bundle bundle = new Bundle();
		// Echoing the id from the form lets a receiver that asks for several categories match each
		// reply to its own list.
		bundle.putInt("category", form.getCategoryId());
		bundle.putParcelableArrayList("activityList", activityList);
		bundle.putString("request", "getActivityListByCategory");
		message.setData(bundle);
		return message;
	}

}
