/*
 * Loads the photos for an activity from the server and returns them as a parcelable list under
 * photoList, in a message tagged getActivityPhotos.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.ActivityPhoto;
import com.zenmedor.yaodazi.entity.form.GetActivityPhotosForm;

import java.util.ArrayList;

/**
 * @ClassName: GetActivityPhotosRemoteTask
 * 
 */
public class GetActivityPhotosRemoteTask extends BaseRemoteTask {

	private GetActivityPhotosForm form;

	public GetActivityPhotosRemoteTask(BaseActivity activity,
			GetActivityPhotosForm form) {
		super(activity);
		this.form = form;
	}

	@Override
	public Message execTask() throws MobileError {

		// A MobileError from the request propagates out of execTask, so no message is built on
		// failure. A null list is passed through unchanged.
		ArrayList<ActivityPhoto> photoList = UrlConnect
				.getActivityPhotos(form);

		Message msg = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("request", "getActivityPhotos");
		data.putParcelableArrayList("photoList", photoList);
		msg.setData(data);
		return msg;
	}

}
