/*
 * Shared base for the chat and album tests. Before each test it resets the environment and
 * registers a creator and a joiner. It then creates an event running from three hours ago to two
 * hours ahead and has the joiner join it, leaving creator, joiner and activityId for subclasses.
 * The static helpers talk to the server through UrlConnect, build JPEGs with ImageIO and run a
 * one-shot socket server that breaks a download off. They also drive the gallery, the preview and
 * toasts through Robolectric shadows. waitUntil is the common wait, alternating real sleeps for
 * the app's threads with idling the main looper.
 */
package com.zenmedor.yaodazi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.TestSupport;
import com.zenmedor.yaodazi.base.cache.imageCache.DownloadImage;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.ActivityDetails;
import com.zenmedor.yaodazi.entity.Member;
import com.zenmedor.yaodazi.entity.SendMsgResult;
import com.zenmedor.yaodazi.entity.form.ActivityActionForm;
import com.zenmedor.yaodazi.entity.form.ActivityDetailsForm;
import com.zenmedor.yaodazi.entity.form.AddActivityForm;
import com.zenmedor.yaodazi.entity.form.RegisterForm;
import com.zenmedor.yaodazi.entity.form.SendMessageForm;

/**
 * Base of the chat and album tests: a creator's event with one joiner, made through UrlConnect like
 * everything else here (members, chat lines), pictures, and bounded waits for the app's threads.
 */
abstract class ChatTestBase {

	/**
	 * These are filled by makeEvent before each test.
	 */
	Member creator;
	Member joiner;
	int activityId;

	@Before
	public void makeEvent() throws Exception {
		TestSupport.reset();
		creator = register("小李");
		joiner = register("小张");
		// endHours 2 keeps the event running for two more hours.
		activityId = addEvent(creator, 2);
		join(joiner, activityId);
	}

	/**
	 * A condition that waitUntil polls, which must be cheap and safe to call repeatedly.
	 */
	static abstract class Check {
		abstract boolean ok();
	}

	static String mobile() {
		// The mobile is 13 followed by nanoTime mod 1e9, zero-padded to nine digits. A nanoTime
		// ending in 000123456 gives 13000123456, an 11-digit number.
		return String.format("13%09d", Long.valueOf(System.nanoTime() % 1000000000L));
	}

	static Member register(String name) throws Exception {
		return register(name, mobile());
	}

	static Member register(String name, String mobile) throws Exception {
		RegisterForm form = new RegisterForm();
		form.setMobile(mobile);
		form.setPassWord("1234");
		form.setUserName(name);
		return UrlConnect.register(form);
	}

	/** An event that began three hours ago and ends in endHours (negative: over). */
	static int addEvent(Member creator, int endHours) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		AddActivityForm form = new AddActivityForm();
		form.setCreator(creator.getId());
		form.setActivityName("羽毛球");
		// The L makes 3 * 3600000 a long, which is three hours in milliseconds.
		form.setBeginDate(format.format(new Date(now - 3 * 3600000L)));
		// A negative endHours puts the end before now, so the event is already over.
		form.setEndDate(format.format(new Date(now + endHours * 3600000L)));
		form.setMaxJoinerQty(50);
		return UrlConnect.addActivity(form);
	}

	static void join(Member member, int activityId) throws Exception {
		ActivityActionForm form = new ActivityActionForm();
		form.setActivityId(activityId);
		form.setMemberId(member.getId());
		UrlConnect.joinActivity(form);
	}

	/** What a member writes in the chat from their own phone (contentType 1: a picture). */
	static SendMsgResult say(Member member, int activityId, int contentType, String text)
			throws Exception {
		SendMessageForm form = new SendMessageForm();
		form.setActivityId(activityId);
		form.setMemberId(member.getId());
		form.setContentType(contentType);
		// Type 1 uploads a fresh JPEG and sends only its image name, while every other type sends
		// the text.
		if (contentType == 1) {
			form.setImageName(UrlConnect.uploadImage(jpeg()));
		} else {
			form.setContent(text);
		}
		return UrlConnect.sendMessage(form);
	}

	/** The url of an uploaded picture on a server that sends only the given part of it, then breaks off. */
	static String brokenOff(String name, final byte[] part) throws IOException {
		// Port 0 lets the system choose a free port, which is read back for the url.
		final ServerSocket broken = new ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					Socket socket = broken.accept();
					// One read of up to 4096 bytes takes the request without parsing it.
					socket.getInputStream().read(new byte[4096]);
					OutputStream out = socket.getOutputStream();
					// One chunk of twice the part's length is announced in hex, for example 1770
					// for a 3000-byte part. Only the part is written before closing, so the client
					// sees the connection end mid-chunk.
					out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/jpeg\r\nTransfer-Encoding: chunked\r\n\r\n"
							+ Integer.toHexString(part.length * 2) + "\r\n").getBytes());
					out.write(part);
					socket.close();
					broken.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}.start();
		// The path has the same /upload/ form as the real server's, so the cache file name matches
		// for both urls.
		return "http://127.0.0.1:" + broken.getLocalPort() + "/upload/" + name;
	}

	static ActivityDetails details(Member viewer, int activityId) throws Exception {
		ActivityDetailsForm form = new ActivityDetailsForm();
		form.setActivityId(activityId);
		form.setMemberId(viewer.getId());
		return UrlConnect.getActivityById(form);
	}

	static byte[] jpeg() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The picture is a 64x48 all-black JPEG.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** The upload dialog is showing: "从相册选择", a picture picked, PicPreViewer's OK. */
	static void pickPicture(Activity activity) throws Exception {
		ShadowDialog.getLatestDialog().findViewById(R.camera.sdpicBtn).performClick();
		ShadowActivity shadow = shadowOf(activity);
		// This is the gallery request started by the 从相册选择 button.
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		File picked = new File(activity.getCacheDir(), "picked.jpg");
		FileOutputStream out = new FileOutputStream(picked);
		out.write(jpeg());
		out.close();
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// 100 ms of looper time lets the app act on the gallery result and start PicPreViewer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ShadowActivity.IntentForResult preview = shadow.getNextStartedActivityForResult();
		assertEquals(PicPreViewer.class.getName(), preview.intent.getComponent().getClassName());
		// OK is answered with the same prebytes the preview was given.
		Intent ok = new Intent().putExtra("prebytes", preview.intent.getByteArrayExtra("prebytes"));
		shadow.receiveResult(preview.intent, Activity.RESULT_OK, ok);
	}

	/** The picture is shown once on the phone; the screen's download button copies it into the album. */
	static void saveToAlbum(Activity activity, int downloadBtn, String imageUrl) throws Exception {
		// The cache file name comes from DownloadImage.imageUrl2filename, the same name the viewer
		// writes to.
		final File cached = new File(Environment.getExternalStorageDirectory(),
				"yaodazi/imageCache/" + DownloadImage.imageUrl2filename(imageUrl));
		waitUntil(new Check() {
			boolean ok() {
				// A non-empty file shows that the picture was downloaded and written.
				return cached.length() > 0;
			}
		});
		activity.findViewById(downloadBtn).performClick();
		waitForToast("图片已成功存储至相册");
		// The album copy goes to DCIM/Camera under the cache file's name and must be just as long.
		File album = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + cached.getName());
		assertEquals(cached.length(), album.length());
	}

	/** The creator's "设为封面" in the nav bar: the event's cover changes and the details are told. */
	void setAsCover(Activity activity, String imageUrl) throws Exception {
		// The cover button is the first child of the nav bar's right-hand layout.
		Button setCover = (Button) ((LinearLayout) activity.findViewById(R.id.navRightLy)).getChildAt(0);
		assertEquals("设为封面", setCover.getText().toString());
		setCover.performClick();
		waitForToast("设置封面成功!");
		assertEquals(imageUrl, details(creator, activityId).getLogoImage());
		// The first broadcast the application shadow recorded must be the update action.
		Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.zenmedor.yaodazi.updateview", refresh.getAction());
	}

	static void waitForToast(final String text) throws Exception {
		waitUntil(new Check() {
			boolean ok() {
				// showedToast matches any toast shown so far, not just the latest one.
				return ShadowToast.showedToast(text);
			}
		});
	}

	static void waitForText(final TextView view, final String text) throws Exception {
		waitUntil(new Check() {
			boolean ok() {
				return text.equals(view.getText().toString());
			}
		});
	}

	/** Runs the main looper while the app's threads answer, until the check holds (at most 8 s). */
	static void waitUntil(Check check) throws Exception {
		// At most 160 rounds run, each sleeping 50 ms for the app's threads and then idling the
		// looper by 50 ms for its handlers, about 8 s in all.
		for (int i = 0; i < 160 && !check.ok(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// The check runs once more after the last round, so a condition that became true at the
		// very end still passes.
		if (!check.ok()) {
			throw new AssertionError("timed out");
		}
	}
}
