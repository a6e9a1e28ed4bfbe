/*
 * Runs a single APK download at a time. onStartCommand turns away new starts while the volatile
 * downloading flag is set; otherwise it launches a worker thread that calls download, swaps the
 * progress notification for an install or failure notice, clears the flag and stops the service.
 * Every notification uses one id and the title in titleName, so each showNotification call
 * replaces the one before. The channel is created in onCreate, so it exists before anything is
 * posted.
 */
package com.zenmedor.yaodazi.base.httpConnect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

/**
 * 后台下载新版本安装包。
 * SplashActivity starts it with extras "titlename" (notification title) and "downloadurl" (APK
 * address). The APK is fetched on a worker thread into the app's external files folder (or its
 * cache folder), with a progress notification; then the package installer is opened and the
 * service stops. A failure leaves a "下载失败" notification.
 */
public class UpdateService extends Service {

	private static final int NOTIFICATION_ID = 1001;
	private static final String CHANNEL_ID = "yaodazi_update";
	private static final String APK_NAME = "yaodazi.apk";

	private NotificationManager notificationManager;
	private String titleName;
	private volatile boolean downloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// From API 26 notifications need a channel, and IMPORTANCE_LOW posts them without sound.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "版本更新",
					NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(channel);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or a start during an active download, is ignored; the service stops
		// itself only when nothing is running, so the worker thread is not cut short.
		if (intent == null || downloading) {
			if (!downloading) {
				stopSelf();
			}
			return START_NOT_STICKY;
		}
		titleName = intent.getStringExtra("titlename");
		if (titleName == null) {
			// Every notification uses this as its title, so null is replaced with an empty string.
			titleName = "";
		}
		final String downloadUrl = intent.getStringExtra("downloadurl");
		// The flag is set before the thread starts, so a start arriving meanwhile is already
		// turned away.
		downloading = true;
		showNotification("正在下载...", 0, 0, true, null, android.R.drawable.stat_sys_download, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				File apk = download(downloadUrl);
				if (apk != null) {
					Intent installIntent = getInstallIntent(apk);
					// Tapping the finished notification opens the installer, which still works if
					// the direct start below fails or is dismissed.
					PendingIntent pi = PendingIntent.getActivity(UpdateService.this, 0,
							installIntent, PendingIntent.FLAG_UPDATE_CURRENT
									| PendingIntent.FLAG_IMMUTABLE);
					showNotification("下载完成，点击安装", 100, 100, false, pi,
							android.R.drawable.stat_sys_download_done, false);
					try {
						startActivity(installIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showNotification("下载失败", 0, 0, false, null,
							android.R.drawable.stat_notify_error, false);
				}
				// The flag is cleared before stopSelf, so a later start can download again.
				downloading = false;
				stopSelf();
			}
		}).start();
		return START_NOT_STICKY;
	}

	/**
	 * 下载安装包，返回文件；失败返回 null
	 */
	private File download(String downloadUrl) {
		if (downloadUrl == null || downloadUrl.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			// The external files folder can be null when storage is unavailable, which is why the
			// cache folder is the fallback.
			File dir = getExternalFilesDir(null);
			if (dir == null) {
				dir = getCacheDir();
			}
			dir.mkdirs();
			// The fixed name means each download overwrites the previous APK.
			File file = new File(dir, APK_NAME);
			conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Any status other than 200 counts as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// When the server sends no length this is -1, so percentage updates are skipped and
			// the indeterminate "正在下载..." notice stays.
			int total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			int count = 0;
			int lastPercent = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				count += len;
				// 每增加5%才刷新一次通知
				if (total > 0) {
					// The 100L keeps the product in long range: at 30000000 bytes an int would
					// overflow. With a 50 MB total, the first update comes at 5% and the next at
					// 10%.
					int percent = (int) (count * 100L / total);
					if (percent - lastPercent >= 5) {
						lastPercent = percent;
						showNotification("已下载 " + percent + "%", 100, percent, false, null,
								android.R.drawable.stat_sys_download, true);
					}
				}
			}
			out.flush();
			// An empty body is treated as a failure.
			return count > 0 ? file : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Streams are closed even after an error; errors during close are only logged.
			try {
				if (out != null) out.close();
				if (in != null) in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private Intent getInstallIntent(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	private void showNotification(String text, int max, int progress, boolean indeterminate,
			PendingIntent contentIntent, int icon, boolean ongoing) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		// Ongoing notices cannot be swiped away, and finished or failed ones disappear when
		// tapped.
		builder.setSmallIcon(icon)
				.setContentTitle(titleName)
				.setContentText(text)
				.setOngoing(ongoing)
				.setAutoCancel(!ongoing);
		// Only ongoing notices get a progress bar; the first call passes indeterminate with max 0.
		if (ongoing) {
			builder.setProgress(max, progress, indeterminate);
		}
		if (contentIntent != null) {
			builder.setContentIntent(contentIntent);
		}
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}
}
