package com.zenmedor.yaodazi.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 活动提醒闹钟：用 AlarmManager 定时发广播给 CallAlarm，由它弹出通知。
 * The PendingIntent's request code is the activity id, so each activity has its own reminder and
 * closeAlarm cancels only that one.
 */
public class AlarmHelper {

	private Context context;
	private AlarmManager alarmManager;

	public AlarmHelper(Context context) {
		this.context = context;
		this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * 设置提醒
	 * @param id 活动id，CallAlarm 读作 "_id"
	 * @param title 通知标题
	 * @param content 通知内容
	 * @param time 提醒时间（毫秒）
	 */
	public void openAlarm(int id, String title, String content, long time) {
		PendingIntent pi = getPendingIntent(id, title, content);
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, pi);
	}

	/**
	 * 取消提醒，参数须与 openAlarm 时相同
	 */
	public void closeAlarm(int id, String title, String content) {
		PendingIntent pi = getPendingIntent(id, title, content);
		alarmManager.cancel(pi);
		pi.cancel();
	}

	private PendingIntent getPendingIntent(int id, String title, String content) {
		Intent intent = new Intent(context, CallAlarm.class);
		intent.putExtra("_id", id);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		return PendingIntent.getBroadcast(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
