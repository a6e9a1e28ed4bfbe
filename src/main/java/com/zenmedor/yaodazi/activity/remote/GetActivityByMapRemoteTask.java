/*
 * Requests the activities matching a map-based form and returns them under activityList in a
 * message tagged getActivityByMap.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.ActivityDetails;
import com.zenmedor.yaodazi.entity.form.GetActivityByMapForm;

import java.util.ArrayList;

/**
 * @ClassName: GetActivityByMapRemoteTask
 * 
 */
public class GetActivityByMapRemoteTask extends BaseRemoteTask {
	private GetActivityByMapForm form;

	public GetActivityByMapRemoteTask(BaseActivity activity,
			GetActivityByMapForm form) {
		super(activity);
		this.form = form;
	}

	@Override
	public Message execTask() throws MobileError {
		// No null or empty check is made here. Whatever list the server call returns, including
		// null, goes into the bundle as it is.
		ArrayList<ActivityDetails> activityList = UrlConnect
				.getActivityByMap(form);
		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("request", "getActivityByMap");
		bundle.putParcelableArrayList("activityList", activityList);
		msg.setData(bundle);
		return msg;
	}

}
