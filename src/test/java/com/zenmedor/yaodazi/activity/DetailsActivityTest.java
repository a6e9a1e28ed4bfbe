package com.zenmedor.yaodazi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.TestSupport;
import com.zenmedor.yaodazi.alarm.AlarmHelper;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.ActivityUser;
import com.zenmedor.yaodazi.entity.Linker;
import com.zenmedor.yaodazi.entity.Member;
import com.zenmedor.yaodazi.entity.form.ActivityActionForm;
import com.zenmedor.yaodazi.entity.form.AddActivityForm;
import com.zenmedor.yaodazi.entity.form.LoginForm;
import com.zenmedor.yaodazi.entity.form.RegisterForm;
import com.zenmedor.yaodazi.widget.MyMapView;
import com.zenmedor.yaodazi.widget.ScrollLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

	static final long HOUR = 60 * 60 * 1000L;

	@Before
	public void setUp() {
		TestSupport.reset();
		// frames (and the loading logo's endless swing) run only as the test moves the clock on
		ShadowChoreographer.setPaused(true);
	}

	// ------------------------------------------------ the jobs

	@Test
	public void eachViewerSeesTheirOwnButtonsAndTheJoinersInPagesOfSix() throws Exception {
		Member creator = member("阿强");
		int id = event(creator, "周末爬山", 0, null);
		Member joined = null;
		for (int i = 0; i < 7; i++) {
			joined = member("搭友" + i);
			join(joined, id);
		}

		login(creator);
		DetailsActivity a = open(id).get();
		assertEquals("8 人参加", text(a, R.activitydetails.joinQty_tx));
		assertEquals("搭 友 杂 话", text(a, R.activitydetails.joinOrTalkBtn));
		assertEquals("取 消 活 动", text(a, R.activitydetails.bottomBtn));
		assertEquals("修改活动", ((Button) ((LinearLayout) a.findViewById(R.id.navRightLy)).getChildAt(0)).getText().toString());
		// 7 joiners and the "invite" placeholder: a full page and a page of two, filled on the swipe
		ScrollLayout pages = (ScrollLayout) a.findViewById(R.activitydetails.scrolllayout);
		assertEquals(2, pages.getChildCount());
		GridView first = (GridView) pages.getChildAt(0);
		assertEquals(6, first.getAdapter().getCount());
		assertEquals(-1, ((ActivityUser) first.getAdapter().getItem(0)).getUserId());
		assertEquals(null, ((GridView) pages.getChildAt(1)).getAdapter());
		swipeLeft(a, pages);
		assertEquals(1, pages.getCurScreen());
		assertEquals(2, ((GridView) pages.getChildAt(1)).getAdapter().getCount());
		// the chat gets the joiners as the server sent them: no placeholder, the viewer kept
		a.findViewById(R.activitydetails.joinOrTalkBtn).performClick();
		ArrayList<ActivityUser> chatUsers = shadowOf(a).getNextStartedActivity().getParcelableArrayListExtra("usersList");
		assertEquals(8, chatUsers.size());
		assertEquals(creator.getId(), chatUsers.get(0).getUserId());

		login(joined);
		a = open(id).get();
		assertEquals("搭 友 杂 话", text(a, R.activitydetails.joinOrTalkBtn));
		assertEquals("退 出 活 动", text(a, R.activitydetails.bottomBtn));

		login(member("路人"));
		a = open(id).get();
		assertEquals("报 名 参 加", text(a, R.activitydetails.joinOrTalkBtn));
		assertEquals("我 感 兴 趣", text(a, R.activitydetails.bottomBtn));
		assertEquals("0 人感兴趣", text(a, R.activitydetails.favQty_tx));
	}

	@Test
	public void joiningSetsTheReminderTwoHoursBeforeAndOpensTheChat() throws Exception {
		long begin = System.currentTimeMillis() / 60000 * 60000 + 24 * HOUR;
		int id = event(member("阿强"), "夜跑", 0, new Date(begin));
		login(member("小美"));
		DetailsActivity a = open(id).get();

		a.findViewById(R.activitydetails.joinOrTalkBtn).performClick();
		waitText(a, R.activitydetails.joinQty_tx, "2 人参加");
		assertEquals("退 出 活 动", text(a, R.activitydetails.bottomBtn));
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(TalkActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(id, chat.getIntExtra("activityId", 0));
		assertEquals("夜跑", chat.getStringExtra("activityName"));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(begin - 2 * HOUR, alarm.getTriggerAtMs(), 1000);
		alarms.fireAlarm(alarm);
		Intent reminder = reminderIntent();
		assertEquals(DetailsActivity.class.getName(), reminder.getComponent().getClassName());
		assertEquals(id, reminder.getIntExtra("activityId", 0));
		assertEquals("startOrFind", reminder.getStringExtra("startOrFind"));

		// a second event's reminder opens that event, not the first
		int other = event(member("阿杰"), "看电影", 0, null);
		new AlarmHelper(a).openAlarm(other, "活动提醒", "再过不久", begin);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		assertEquals(other, reminderIntent().getIntExtra("activityId", 0));
	}

	@Test
	public void quittingCancelsTheReminder() throws Exception {
		int id = event(member("阿强"), "夜跑", 0, null);
		login(member("小美"));
		DetailsActivity a = open(id).get();
		a.findViewById(R.activitydetails.joinOrTalkBtn).performClick();
		waitText(a, R.activitydetails.bottomBtn, "退 出 活 动");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());

		a.findViewById(R.activitydetails.bottomBtn).performClick();
		waitText(a, R.activitydetails.joinQty_tx, "1 人参加");
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals("报 名 参 加", text(a, R.activitydetails.joinOrTalkBtn));
		assertEquals(View.VISIBLE, a.findViewById(R.activitydetails.favQty_tx).getVisibility());
	}

	@Test
	public void interestTogglesTheCount() throws Exception {
		int id = event(member("阿强"), "夜跑", 0, null);
		login(member("小美"));
		DetailsActivity a = open(id).get();
		a.findViewById(R.activitydetails.bottomBtn).performClick();
		waitText(a, R.activitydetails.favQty_tx, "1 人感兴趣");
		assertEquals("不 感 兴 趣", text(a, R.activitydetails.bottomBtn));
		a.findViewById(R.activitydetails.bottomBtn).performClick();
		waitText(a, R.activitydetails.favQty_tx, "0 人感兴趣");
		assertEquals("我 感 兴 趣", text(a, R.activitydetails.bottomBtn));
	}

	@Test
	public void creatorCancelsAfterConfirmingAndOthersThenSeeTheErrorPanel() throws Exception {
		Member creator = member("阿强");
		int id = event(creator, "夜跑", 0, null);
		login(creator);
		DetailsActivity a = open(id).get();
		a.findViewById(R.activitydetails.bottomBtn).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("取消活动成功!");
		assertTrue(a.isFinishing());
		assertEquals("com.zenmedor.yaodazi.MainActivity.refresh", lastBroadcast());

		login(member("小美"));
		a = open(id).get();
		assertEquals(View.VISIBLE, a.findViewById(R.activitydetails.errorLy).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.activitydetails.detailsLy).getVisibility());
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		a.findViewById(R.activitydetails.refreshBtn).performClick();
		assertTrue(a.isFinishing());
		assertEquals("com.zenmedor.yaodazi.MainActivity.refresh", lastBroadcast());
	}

	@Test
	public void callingTheCreatorDialsTheContact() throws Exception {
		Member creator = member("阿强");
		int id = event(creator, "夜跑", 0, null);
		login(member("小美"));
		DetailsActivity a = open(id).get();
		a.findViewById(R.activitydetails.callCreator_ll).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.call.callBtn).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + creator.getMobile(), call.getDataString());
	}

	@Test
	public void thePlaceOpensOnTheMap() throws Exception {
		int id = event(member("阿强"), "夜跑", 0, null);
		login(member("小美"));
		DetailsActivity a = open(id).get();
		a.findViewById(R.activitydetails.positionNameLy).performClick();
		Intent toMap = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityDetailsMap.class.getName(), toMap.getComponent().getClassName());

		ActivityDetailsMap map = Robolectric.buildActivity(ActivityDetailsMap.class, toMap).setup().get();
		frames();
		assertEquals("朝阳公园", text(map, R.detailsMap.positionName_tv));
		MyMapView mapView = (MyMapView) map.findViewById(R.detailsMap.myMapView);
		GeoPoint marker = ((MapView.LayoutParams) mapView.getChildAt(0).getLayoutParams()).point;
		assertEquals(39940000, marker.getLatitudeE6());
		assertEquals(116480000, marker.getLongitudeE6());
		GeoPoint centre = mapView.getProjection().fromPixels(mapView.getWidth() / 2, mapView.getHeight() / 2);
		assertEquals(39940000, centre.getLatitudeE6(), 100);
		assertEquals(116480000, centre.getLongitudeE6(), 100);
		map.findViewById(R.detailsMap.backBtn).performClick();
		assertTrue(map.isFinishing());
	}

	// ------------------------------------------------ shared by the details tests

	private static final Random RANDOM = new Random();

	/** A new member through the app's register call (it becomes UrlConnect's member). */
	static Member member(String name) throws Exception {
		RegisterForm form = new RegisterForm();
		form.setMobile(String.format("13%09d", RANDOM.nextInt(1000000000)));
		form.setPassWord("123456");
		form.setUserName(name);
		return UrlConnect.register(form);
	}

	static void login(Member m) throws Exception {
		LoginForm form = new LoginForm();
		form.setMobile(m.getMobile());
		form.setPassWord("123456");
		UrlConnect.login(form);
	}

	/** An event created through the app's addActivity call, starting a day from now unless given. */
	static int event(Member creator, String name, int type, Date begin, Linker... invite) throws Exception {
		if (begin == null) {
			begin = new Date(System.currentTimeMillis() + 24 * HOUR);
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		AddActivityForm form = new AddActivityForm();
		form.setCreator(creator.getId());
		form.setCategoryId(1);
		form.setActivityName(name);
		form.setDetailDescription("一起来吧");
		form.setBeginDate(format.format(begin));
		form.setEndDate(format.format(new Date(begin.getTime() + 3 * HOUR)));
		form.setPositionName("朝阳公园");
		form.setBaiduLat(39.94);
		form.setBaiduLon(116.48);
		form.setLat(39.93364);
		form.setLon(116.4736);
		form.setCity("北京市");
		form.setCreatorContact(creator.getMobile());
		form.setMaxJoinerQty(50);
		form.setType(type);
		ArrayList<Linker> invited = new ArrayList<Linker>();
		for (Linker linker : invite) {
			invited.add(linker);
		}
		form.setInviteUsers(invited);
		return UrlConnect.addActivity(form);
	}

	static void join(Member m, int activityId) throws Exception {
		ActivityActionForm form = new ActivityActionForm();
		form.setActivityId(activityId);
		form.setMemberId(m.getId());
		UrlConnect.joinActivity(form);
	}

	/** The details screen as MainActivity starts it, once its first reply is shown. */
	static ActivityController<DetailsActivity> open(int activityId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class);
		intent.putExtra("activityId", activityId);
		final ActivityController<DetailsActivity> controller = Robolectric.buildActivity(DetailsActivity.class, intent).setup();
		waitFor(new Check() {
			public boolean done() {
				DetailsActivity a = controller.get();
				return a.findViewById(R.activitydetails.detailsLy).getVisibility() == View.VISIBLE
						|| a.findViewById(R.activitydetails.errorLy).getVisibility() == View.VISIBLE;
			}
		});
		return controller;
	}

	interface Check {
		boolean done();
	}

	/** Lets the app's worker threads answer until the check holds (at most 5 s), then lets the frames run. */
	static void waitFor(Check check) {
		for (int i = 0; i < 100 && !check.done(); i++) {
			SystemClock.sleep(50);
			frames();
		}
		frames();
	}

	static void frames() {
		shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
	}

	static void waitText(final android.app.Activity a, final int id, final String text) {
		waitFor(new Check() {
			public boolean done() {
				return text.equals(text(a, id));
			}
		});
		assertEquals(text, text(a, id));
	}

	static void waitToast(final String text) {
		waitFor(new Check() {
			public boolean done() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String lastBroadcast() {
		java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertFalse(sent.isEmpty());
		return sent.get(sent.size() - 1).getAction();
	}

	/** What tapping the reminder notification opens. */
	private static Intent reminderIntent() {
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(1000);
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/** A finger fling to the left across the joiner pager; the lift reaches the activity. */
	private static void swipeLeft(DetailsActivity a, ScrollLayout pages) {
		ScrollView scrollView = (ScrollView) a.findViewById(R.activitydetails.scrollView);
		scrollView.scrollTo(0, pages.getTop());
		frames();
		int[] at = new int[2];
		pages.getLocationInWindow(at);
		float y = at[1] + 10;
		long down = SystemClock.uptimeMillis();
		float[] xs = { 250, 200, 150, 100, 50 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			a.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, xs[i], y, 0));
		}
		a.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 50, y, 0));
		frames();
	}
}
