/*
 * Uploads an activity image described by a form and passes the outcome to the base class's handler
 * as a Message. The Message's Bundle carries the request tag "uploadActivityImage" and an
 * uploadSuccess flag.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.form.UploadActivityImageForm;

public class UploadActivityImageRemoteTask extends BaseRemoteTask {
	
	UploadActivityImageForm form;
	public UploadActivityImageRemoteTask(BaseActivity activity, UploadActivityImageForm form){
		super(activity);
		this.form = form;
	}
	

	@Override
	public Message execTask() throws MobileError {
		// The message comes from the shared handler, so the caller receives a recycled Message
		// with this task's data set on it.
		Message msg = handler.obtainMessage();
		
		boolean uploadSuccess = UrlConnect.uploadActivityImage(form);
		Bundle data = new Bundle();
		// The "request" key names the remote call that produced this message, so one handler can
		// serve several tasks.
		data.putString("request", "uploadActivityImage");
		data.putBoolean("uploadSuccess", uploadSuccess);

		msg.setData(data);
		
		return msg;
	}

}
