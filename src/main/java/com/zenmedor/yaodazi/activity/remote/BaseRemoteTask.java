/*
 * Base for the remote tasks: each subclass builds a result Message in execTask. sendMessage then
 * posts that message to a handler, which routes it to the activity according to its status string.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.zenmedor.yaodazi.activity.BaseActivity;
import com.zenmedor.yaodazi.base.MobileError;

/**
 * @Description: 网络请求任务基类
 */
public class BaseRemoteTask implements RemoteTaskIF {

	private BaseActivity activity;

	/**
	 * The handler binds to the Looper of the thread that builds the task. The message data must
	 * hold a status string, or the equalsIgnoreCase call throws on null.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String status = msg.getData().getString("status");
			if (status.equalsIgnoreCase("success")) {
				activity.handleCommunicationMessage(msg);
			} else if (status.equalsIgnoreCase("cancel")) {
			} else {
				activity.handleCommunicationMessageOfFailure(msg);
			}
		}
	};

	public BaseRemoteTask(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public Message execTask() throws MobileError {
		return handler.obtainMessage();
	}

	public void DisplayToast(String str) {
		Toast toast = Toast.makeText(activity,str, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP, 0, 200);
		toast.show();
	}

	@Override
	public void sendMessage(Message message) {
		handler.sendMessage(message);
	}

}
