package com.zenmedor.yaodazi.activity;

import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import javax.imageio.ImageIO;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.ActivityDetails;
import com.zenmedor.yaodazi.entity.Member;
import com.zenmedor.yaodazi.entity.SendMsgResult;
import com.zenmedor.yaodazi.entity.form.ActivityActionForm;
import com.zenmedor.yaodazi.entity.form.ActivityDetailsForm;
import com.zenmedor.yaodazi.entity.form.AddActivityForm;
import com.zenmedor.yaodazi.entity.form.LoginForm;
import com.zenmedor.yaodazi.entity.form.RegisterForm;
import com.zenmedor.yaodazi.entity.form.SendMessageForm;

/**
 * Shared by the chat and album tests: members, events and chat lines made through the app's own
 * UrlConnect calls, a small JPEG, the extras DetailsActivity gives TalkActivity, and a bounded wait.
 */
class ChatFixture {

	static abstract class Check {
		abstract boolean ok();
	}

	private static final Random RANDOM = new Random();

	static String mobile() {
		return "13" + String.format("%09d", Integer.valueOf(RANDOM.nextInt(1000000000)));
	}

	static Member register(String name) throws Exception {
		return register(name, mobile());
	}

	static Member register(String name, String mobile) throws Exception {
		RegisterForm form = new RegisterForm();
		form.setMobile(mobile);
		form.setPassWord("1234");
		form.setUserName(name);
		Member member = UrlConnect.register(form);
		member.setMobile(mobile);
		return member;
	}

	/** Logs in as the member, as the login screen does, so the screens act for it. */
	static void login(Member member) throws Exception {
		LoginForm form = new LoginForm();
		form.setMobile(member.getMobile());
		form.setPassWord("1234");
		UrlConnect.login(form);
	}

	/** An event of the creator that began an hour ago and ends in endHours (negative: already over). */
	static int addEvent(Member creator, int endHours) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		AddActivityForm form = new AddActivityForm();
		form.setCreator(creator.getId());
		form.setCategoryId(1);
		form.setActivityName("羽毛球");
		form.setDetailDescription("周末打球");
		form.setBeginDate(format.format(new Date(now - 3 * 3600000L)));
		form.setEndDate(format.format(new Date(now + endHours * 3600000L)));
		form.setPositionName("体育馆");
		form.setCity("北京");
		form.setCreatorContact("13800000000");
		form.setMaxJoinerQty(50);
		return UrlConnect.addActivity(form);
	}

	static void join(Member member, int activityId) throws Exception {
		ActivityActionForm form = new ActivityActionForm();
		form.setActivityId(activityId);
		form.setMemberId(member.getId());
		UrlConnect.joinActivity(form);
	}

	/** What another member writes in the chat from their phone. */
	static SendMsgResult say(Member member, int activityId, int contentType, String text)
			throws Exception {
		SendMessageForm form = new SendMessageForm();
		form.setActivityId(activityId);
		form.setMemberId(member.getId());
		form.setContentType(contentType);
		if (contentType == 1) {
			form.setImageName(UrlConnect.uploadImage(jpeg()));
		} else {
			form.setContent(text);
		}
		return UrlConnect.sendMessage(form);
	}

	static ActivityDetails details(Member viewer, int activityId) throws Exception {
		ActivityDetailsForm form = new ActivityDetailsForm();
		form.setActivityId(activityId);
		form.setMemberId(viewer.getId());
		return UrlConnect.getActivityById(form);
	}

	/** The Intent DetailsActivity's "搭 友 杂 话" button starts. */
	static Intent talkIntent(Context context, ActivityDetails details) {
		Intent intent = new Intent(context, TalkActivity.class);
		intent.putExtra("activityId", details.getActivityId());
		intent.putExtra("joinnerQty", details.getJoinnerQty());
		intent.putExtra("role", details.getRole());
		intent.putExtra("isTimeOut", details.getIsTimeOut());
		intent.putExtra("joinStatus", details.getJoinStatus());
		intent.putParcelableArrayListExtra("usersList", details.getUsers());
		intent.putParcelableArrayListExtra("inviters", details.getMyInviters());
		intent.putExtra("activityName", details.getActivityName());
		return intent;
	}

	static byte[] jpeg() throws Exception {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		image.setRGB(RANDOM.nextInt(64), RANDOM.nextInt(48), 0xff3366);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** Runs the main looper while the app's threads answer, until the check holds (at most 8 s). */
	static void waitUntil(Check check) throws Exception {
		for (int i = 0; i < 160 && !check.ok(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (!check.ok()) {
			throw new AssertionError("timed out");
		}
	}
}
