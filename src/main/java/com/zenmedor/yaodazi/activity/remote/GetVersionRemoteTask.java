/*
 * Asks the server for version details for the given identifier and returns them as a Serializable
 * under versionDetail, in a message tagged getVersionDetail.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.VersionDetail;

/**
 * @ClassName: GetVersionRemoteTask
 */
public class GetVersionRemoteTask extends BaseRemoteTask {
	private String Identify;

	public GetVersionRemoteTask(BaseActivity activity, String Identify) {
		super(activity);
		this.Identify = Identify;
	}

	@Override
	public Message execTask() throws MobileError {
		// The message is obtained before the request is made, so if getVersion throws, this
		// message is never used.
		Message message = handler.obtainMessage();
		VersionDetail versionDetail = UrlConnect.getVersion(Identify);
		Bundle dataBundle = new Bundle();
		dataBundle.putString("request", "getVersionDetail");
		dataBundle.putSerializable("versionDetail", versionDetail);
		message.setData(dataBundle);
		return message;
	}
}
