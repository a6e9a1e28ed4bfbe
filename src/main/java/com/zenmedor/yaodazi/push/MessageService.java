/*
 * An Android background service that polls for new messages on a worker thread. onCreate sets up
 * the notification manager, creates the notification channel on Android O and later, and registers
 * a receiver for the stop broadcast. onStartCommand starts a single poll thread, guarded by the
 * volatile running flag. onDestroy clears that flag, interrupts the thread and unregisters the
 * receiver. Each poll sends two copies of one form, reads the unread count from result 0 and the
 * message list from result 1, then posts one notification per message.
 */
package com.zenmedor.yaodazi.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.activity.DetailsActivity;
import com.zenmedor.yaodazi.activity.MainActivity;
import com.zenmedor.yaodazi.activity.TalkActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.ActivityMessage;
import com.zenmedor.yaodazi.entity.HttpResult;
import com.zenmedor.yaodazi.entity.Member;
import com.zenmedor.yaodazi.entity.form.PushMessageForm;

import java.util.ArrayList;

/**
 * 名称：MessageService.java
 * 描述：消息推送服务。MainActivity 和 BootReceiver 以 action
 * "com.zenmedor.yaodazi.push.MessageService" 启动它。登录用户存在时，每 30 秒（启动时先取一次）
 * 向服务器取未读消息数目和新消息：有新消息时广播 MainActivity.MSGACTION（"msgNum"）更新未读数，
 * 并为每条新消息发出通知，点击打开活动详情或聊天室。收到注销时的 "stop_messageservice"
 * 广播（cmd=1）后停止。
 */
public class MessageService extends Service {

	/**
	 * The channel is created with this id and notifications are built with it on Android O and
	 * later, so the two must match.
	 */
	private static final String CHANNEL_ID = "yaodazi_message";
	/** 取消息的间隔 */
	private static final long INTERVAL = 30 * 1000;

	private NotificationManager notificationManager;
	private StopReceiver stopReceiver;
	private Thread pollThread;
	/**
	 * It is volatile so the poll thread sees onDestroy's false without locking. It also stops
	 * repeated onStartCommand calls from starting a second thread.
	 */
	private volatile boolean running = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "消息",
					NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(channel);
		}
		stopReceiver = new StopReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("stop_messageservice");
		// The receiver is registered here and unregistered in onDestroy, which keeps the pair
		// balanced over the service's life.
		registerReceiver(stopReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 已在运行时不再开新线程
		if (!running) {
			// The flag is set before the thread starts, so a quick second start command already
			// sees true.
			running = true;
			pollThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (running) {
						getNewMessage();
						try {
							Thread.sleep(INTERVAL);
						} catch (InterruptedException e) {
							// An interrupt from onDestroy ends the sleep early, and the thread
							// exits at once instead of waiting out the interval.
							return;
						}
					}
				}
			});
			pollThread.start();
		}
		// START_STICKY asks the system to recreate the service if its process is killed. The
		// intent may then be null, but this method never reads it.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		running = false;
		if (pollThread != null) {
			pollThread.interrupt();
		}
		unregisterReceiver(stopReceiver);
		super.onDestroy();
	}

	/**
	 * 取一次新消息；没有登录用户时不取
	 */
	@SuppressWarnings("unchecked")
	private void getNewMessage() {
		Member member = UrlConnect.getMember();
		// A missing member, or an id of 0 or less, means nobody is logged in, so this poll is
		// skipped and the loop just sleeps again.
		if (member == null || member.getId() <= 0) {
			return;
		}
		PushMessageForm form = new PushMessageForm();
		form.setMemberId(member.getId());
		// The same form is added twice. The code below reads index 0 of the result list as the
		// unread count and index 1 as the message list.
		ArrayList<Object> formList = new ArrayList<Object>();
		formList.add(form);
		formList.add(form);
		try {
			ArrayList<HttpResult> resultList = UrlConnect.getNewMessage(formList);
			HttpResult newMessageResult = resultList.get(1);
			// A result_type of 0 or less ends the poll before any count is broadcast.
			if (newMessageResult.getResult_type() <= 0) {
				return;
			}
			ArrayList<ActivityMessage> messageList = (ArrayList<ActivityMessage>) newMessageResult
					.getContent();
			// The count is broadcast only when at least one new message arrived; an empty or null
			// list skips both the broadcast and the notifications.
			if (messageList == null || messageList.size() == 0) {
				return;
			}
			HttpResult messageNumResult = resultList.get(0);
			if (messageNumResult.getResult_type() > 0) {
				Intent intent = new Intent();
				intent.setAction(MainActivity.MSGACTION);
				intent.putExtra("msgNum", (Integer) messageNumResult.getContent());
				sendBroadcast(intent);
			}
			for (ActivityMessage message : messageList) {
				showNotification(message);
			}
		} catch (MobileError e) {
			// A MobileError is only logged. The method returns and the loop polls again after the
			// next interval.
			e.printStackTrace();
		}
	}

	/**
	 * 与 MainActivity 未读消息列表相同的规则：已参加活动的新聊天消息打开聊天室，其余打开活动详情。
	 * 两个界面都凭 "MessageService" 和 "messageId" 把消息设为已读。
	 */
	private void showNotification(ActivityMessage message) {
		Intent intent = new Intent();
		// Example: messageType 1 with isJoin "1" and activity status "0" opens TalkActivity.
		// messageType 1 with isJoin "0", or with status "2", opens DetailsActivity with isJoin
		// attached. Any other type opens DetailsActivity without it.
		if (message.getMessageType() == 1 && !"0".equals(message.getIsJoin())
				&& !"2".equals(message.getActivityStatus())) {
			intent.setClass(this, TalkActivity.class);
			intent.putExtra("from", 1);
		} else {
			intent.setClass(this, DetailsActivity.class);
			if (message.getMessageType() == 1) {
				intent.putExtra("isJoin", message.getIsJoin());
			}
		}
		intent.putExtra("MessageService", "MessageService");
		intent.putExtra("messageId", message.getId());
		intent.putExtra("activityId", message.getActivityId());
		// This flag is needed because the activity is started from a service context, which has no
		// task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 每条消息用自己的 id 作请求码和通知 id，互不覆盖
		PendingIntent pi = PendingIntent.getActivity(this, message.getId(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder;
		// The channel-taking Builder constructor exists only from Android O onward; older versions
		// use the plain builder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.app_icon)
				.setTicker("邀搭子")
				.setContentTitle("邀搭子")
				.setContentText(message.getMessageContent())
				.setDefaults(Notification.DEFAULT_VIBRATE)
				.setAutoCancel(true)
				.setContentIntent(pi);
		// The notification id is the same as the request code, so a second notification for the
		// same message id replaces the first instead of stacking.
		notificationManager.notify(message.getId(), builder.build());
	}

	/**
	 * 注销时停止服务
	 */
	private class StopReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other cmd value, including a missing extra (which reads as 0), leaves the
			// service running.
			if (intent.getIntExtra("cmd", 0) == 1) {
				stopSelf();
			}
		}
	}
}
