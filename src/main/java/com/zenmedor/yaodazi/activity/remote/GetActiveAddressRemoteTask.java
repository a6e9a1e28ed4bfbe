/*
 * Fetches active addresses for the given form and returns them as a parcelable list in a message
 * tagged getAcitveAddress.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.form.ActiveAddress;
import com.zenmedor.yaodazi.entity.form.GetActiveAddressForm;

import java.util.ArrayList;

/**
 * @ClassName: GetActiveAddressRemoteTask
 * 
 */
public class GetActiveAddressRemoteTask extends BaseRemoteTask {

	private GetActiveAddressForm form;

	public GetActiveAddressRemoteTask(BaseActivity activity,
			GetActiveAddressForm form) {
		super(activity);
		this.form = form;
	}

	@Override
	public Message execTask() throws MobileError {
		ArrayList<ActiveAddress> activeAddressList = UrlConnect
				.getActiveAddress(form);

		Bundle data = new Bundle();
		// The tag is spelled getAcitveAddress, and any receiver matching on it must use this exact
		// spelling.
		data.putString("request", "getAcitveAddress");
		// The list goes straight into the bundle, so a null list from the server is stored as
		// null, not as an empty list.
		data.putParcelableArrayList("activeAddressList", activeAddressList);
		Message msg = handler.obtainMessage();
		msg.setData(data);
		return msg;
	}
}
