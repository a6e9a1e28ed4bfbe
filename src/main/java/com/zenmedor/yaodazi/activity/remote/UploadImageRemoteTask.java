/*
 * Uploads raw image bytes and returns a Message tagged "uploadImage". On success the Message also
 * carries the image name that the upload call returns.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;

public class UploadImageRemoteTask extends BaseRemoteTask{
	
	private byte[] imageData;
	public UploadImageRemoteTask(BaseActivity activity, byte[] imageData){
		super(activity);
		this.imageData = imageData;
	}

	@Override
	public Message execTask(){
		
		Message msg = handler.obtainMessage();
		
		Bundle data = new Bundle();
		data.putString("request", "uploadImage");
		// A MobileError is caught and reported as uploadSuccess false, so execTask never throws.
		// imageName is only present when the flag is true.
		try {
			String imageName = UrlConnect.uploadImage(imageData);
			data.putString("imageName", imageName);
			data.putBoolean("uploadSuccess", true);
		} catch (MobileError e) {
			data.putBoolean("uploadSuccess", false);
		}
		
		msg.setData(data);
		
		return msg;
		
	}
	

}
