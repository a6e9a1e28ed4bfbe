/*
 * On the boot-completed broadcast, starts the app's push service only if the autoLogin preference
 * is set; other intents are ignored.
 */
package com.zenmedor.yaodazi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootReceiver extends BroadcastReceiver {
    public static final String ACTION="android.intent.action.BOOT_COMPLETED";
	@Override
	public void onReceive(Context context, Intent intent) {
		// Reads the app's private preferences; a missing key counts as false.
		SharedPreferences settings = context.getSharedPreferences("YAODAZI_Preferences", Context.MODE_PRIVATE);
		boolean auto = settings.getBoolean("autoLogin", false);
		if (ACTION.equals(intent.getAction()) && auto) {
			// 启动完成广播事件，有责任启动推送服务
			Intent i = new Intent();
			i.setAction("com.zenmedor.yaodazi.push.MessageService");
			// Setting the package keeps this action-based intent bound to this app's own service.
			i.setPackage(context.getPackageName());
			context.startService(i);
		}
	}

}
