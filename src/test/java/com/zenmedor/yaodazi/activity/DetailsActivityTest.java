/*
 * Drives DetailsActivity under Robolectric against members and events made through UrlConnect's
 * own calls. Each test registers members, creates an event, logs in as the viewer whose screen is
 * checked, opens the screen with open, then clicks views and waits for text, toasts or broadcasts.
 * Which member is logged in decides the buttons the screen shows, so login must come before open.
 * Waiting pairs a real-time sleep, which lets the app's worker threads answer, with a 50 ms
 * advance of the main looper. waitFor gives up silently after 100 rounds; the waitText and
 * waitToast wrappers assert afterwards.
 */
package com.zenmedor.yaodazi.activity;

import static com.zenmedor.yaodazi.R.activitydetails.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.baidu.mapapi.*;
import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.TestSupport;
import com.zenmedor.yaodazi.alarm.AlarmHelper;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.*;
import com.zenmedor.yaodazi.entity.form.*;
import com.zenmedor.yaodazi.widget.ScrollLayout;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

	/**
	 * Milliseconds in an hour, 3,600,000, used for begin and end offsets and for the reminder
	 * time.
	 */
	static final long HOUR = 60 * 60 * 1000L;

	@Before
	public void setUp() {
		// Every test registers its own members and events after this reset.
		TestSupport.reset();
	}

	@Test
	public void eachViewerSeesTheirButtonsAndTheJoinersInPagesOfSix() throws Exception {
		Member creator = member("阿强");
		// A null begin makes event default to a day from now.
		int id = event(creator, "周末爬山", null);
		for (int i = 0; i < 7; i++) {
			join(member("搭友" + i), id);
		}
		// The logged-in member decides which buttons the screen shows, so the creator logs in
		// before the screen is opened.
		login(creator);
		DetailsActivity a = open(id).get();
		// The creator plus seven joiners give eight.
		assertEquals("8 人参加", text(a, joinQty_tx));
		assertEquals("搭 友 杂 话", text(a, joinOrTalkBtn));
		assertEquals("取 消 活 动", text(a, bottomBtn));
		// 7 joiners and the "invite" placeholder: a page of six, then a page of two filled on the swipe
		ScrollLayout pages = (ScrollLayout) a.findViewById(scrolllayout);
		GridView first = (GridView) pages.getChildAt(0);
		assertEquals(6, first.getAdapter().getCount());
		// The placeholder cell is told apart by user id -1 and comes first on the first page.
		assertEquals(-1, ((ActivityUser) first.getAdapter().getItem(0)).getUserId());
		// swipeLeft scrolls the pager into view and flings left, which moves it to screen 1.
		swipeLeft(a, pages);
		assertEquals(1, pages.getCurScreen());
		assertEquals(2, ((GridView) pages.getChildAt(1)).getAdapter().getCount());
		// the chat gets the joiners as the server sent them: no placeholder, creator first
		a.findViewById(joinOrTalkBtn).performClick();
		// The join-or-talk button starts the chat screen with the joiners in the usersList extra.
		ArrayList<ActivityUser> chatUsers = shadowOf(a).getNextStartedActivity().getParcelableArrayListExtra("usersList");
		assertEquals(8, chatUsers.size());
		assertEquals(creator.getId(), chatUsers.get(0).getUserId());

		// A member who neither created nor joined the event gets the join and interest buttons.
		login(member("路人"));
		a = open(id).get();
		assertEquals("报 名 参 加", text(a, joinOrTalkBtn));
		assertEquals("0 人感兴趣", text(a, favQty_tx));
		a.findViewById(bottomBtn).performClick(); // 我 感 兴 趣
		// The interest count comes from a server reply, so it is waited for rather than read at
		// once.
		waitText(a, favQty_tx, "1 人感兴趣");
		assertEquals("不 感 兴 趣", text(a, bottomBtn));
	}

	@Test
	public void joiningSetsTheReminderTwoHoursBeforeAndOpensTheChatQuittingCancelsIt() throws Exception {
		// Dividing and multiplying by 60000 drops seconds and milliseconds, then a day is added: a
		// now of 10:15:42.300 gives 10:15:00.000 tomorrow. The whole minute survives the
		// seconds-precision begin string the form sends, so the reminder can be checked to within
		// a second.
		long begin = System.currentTimeMillis() / 60000 * 60000 + 24 * HOUR;
		int id = event(member("阿强"), "夜跑", new Date(begin));
		login(member("小美"));
		DetailsActivity a = open(id).get();
		// Joining also starts the chat screen, which is checked next.
		a.findViewById(joinOrTalkBtn).performClick();
		waitText(a, joinQty_tx, "2 人参加");
		assertEquals(TalkActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		// The reminder is set two hours before the begin: for a begin at 20:00 it fires at 18:00,
		// with one second of slack.
		assertEquals(begin - 2 * HOUR, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 1000);

		a.findViewById(bottomBtn).performClick(); // 退 出 活 动
		waitText(a, joinQty_tx, "1 人参加");
		// Quitting removes the alarm and leaves none scheduled.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals("报 名 参 加", text(a, joinOrTalkBtn));

		// Joining again schedules a fresh alarm, which is then fired to produce the notification.
		a.findViewById(joinOrTalkBtn).performClick();
		waitText(a, joinQty_tx, "2 人参加");
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Intent reminder = reminderIntent();
		assertEquals(DetailsActivity.class.getName(), reminder.getComponent().getClassName());
		// Both extras are checked in one string, such as "42 startOrFind" for event 42.
		assertEquals(id + " startOrFind", reminder.getIntExtra("activityId", 0) + " " + reminder.getStringExtra("startOrFind"));
		// a second event's reminder opens that event, not the first
		int other = event(member("阿杰"), "看电影", null);
		// A second alarm for another event, with the same begin, is set through AlarmHelper
		// directly; the notification it leaves must point to that event.
		new AlarmHelper(a).openAlarm(other, "活动提醒", "再过不久", begin);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		assertEquals(other, reminderIntent().getIntExtra("activityId", 0));
	}

	@Test
	public void creatorCancelsAfterConfirmingAndOthersThenSeeTheErrorPanel() throws Exception {
		Member creator = member("阿强");
		int id = event(creator, "夜跑", null);
		login(creator);
		DetailsActivity a = open(id).get();
		a.findViewById(bottomBtn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("取消活动成功!");
		assertTrue(a.isFinishing());
		// Cancelling sends one refresh broadcast to the main screen.
		assertEquals(1, refreshes());

		login(member("小美"));
		// Opening a cancelled event as another member ends on the error panel, which open also
		// waits for.
		a = open(id).get();
		assertEquals(View.VISIBLE, a.findViewById(errorLy).getVisibility());
		assertEquals(View.GONE, a.findViewById(detailsLy).getVisibility());
		a.findViewById(refreshBtn).performClick();
		assertTrue(a.isFinishing());
		// refreshes counts every such broadcast sent during the test, so the refresh button's
		// broadcast makes two.
		assertEquals(2, refreshes());
	}

	@Test
	public void theCreatorIsCalledAndThePlaceShownOnTheMap() throws Exception {
		Member creator = member("阿强");
		int id = event(creator, "夜跑", null);
		login(member("小美"));
		DetailsActivity a = open(id).get();
		a.findViewById(callCreator_ll).performClick();
		// The call link opens a dialog, and its call button starts the dial intent.
		ShadowDialog.getLatestDialog().findViewById(R.call.callBtn).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + creator.getMobile(), call.getDataString());

		a.findViewById(positionNameLy).performClick();
		// The map screen is built from the intent DetailsActivity started; frames then lets it lay
		// out.
		ActivityDetailsMap map = Robolectric.buildActivity(ActivityDetailsMap.class, shadowOf(a).getNextStartedActivity()).setup().get();
		frames();
		assertEquals("朝阳公园", text(map, R.detailsMap.positionName_tv));
		MapView mapView = (MapView) map.findViewById(R.detailsMap.myMapView);
		GeoPoint marker = ((MapView.LayoutParams) mapView.getChildAt(0).getLayoutParams()).point;
		GeoPoint centre = mapView.getProjection().fromPixels(mapView.getWidth() / 2, mapView.getHeight() / 2);
		// The marker sits at the event's coordinates in millionths of a degree: 39.94 becomes
		// 39940000.
		assertEquals("39940000,116480000", marker.getLatitudeE6() + "," + marker.getLongitudeE6());
		// The centre is rounded to the nearest thousand millionths, so 39940312 gives 39940 and
		// any projection error under 500 still passes.
		assertEquals("39940,116480", (centre.getLatitudeE6() + 500) / 1000 + "," + (centre.getLongitudeE6() + 500) / 1000);
		map.findViewById(R.detailsMap.backBtn).performClick();
		assertTrue(map.isFinishing());
	}

	/**
	 * Source of the random digits in member mobile numbers.
	 */
	private static final Random RANDOM = new Random();

	/** A new member made with the app's register call (UrlConnect's member from then on). */
	static Member member(String name) throws Exception {
		RegisterForm form = new RegisterForm();
		// Nine random digits, zero-padded, follow "13", giving eleven digits: a draw of 4567 gives
		// 13000004567.
		form.setMobile(String.format("13%09d", RANDOM.nextInt(1000000000)));
		// login sends the same password, so the two must stay equal.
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

	/** An event made with the app's addActivity call, a day from now unless given. */
	static int event(Member creator, String name, Date begin, Linker... invite) throws Exception {
		begin = begin != null ? begin : new Date(System.currentTimeMillis() + 24 * HOUR);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		AddActivityForm form = new AddActivityForm();
		form.setCreator(creator.getId());
		form.setActivityName(name);
		form.setDetailDescription("一起来吧");
		form.setBeginDate(format.format(begin));
		// The event lasts three hours from its begin.
		form.setEndDate(format.format(new Date(begin.getTime() + 3 * HOUR)));
		form.setPositionName("朝阳公园");
		// The map test expects the marker and the centre at these coordinates.
		form.setBaiduLat(39.94);
		form.setBaiduLon(116.48);
		form.setCreatorContact(creator.getMobile());
		// With no invitees the list is empty.
		form.setInviteUsers(new ArrayList<Linker>(Arrays.asList(invite)));
		return UrlConnect.addActivity(form);
	}

	/** The event as the viewer sees it, read with the app's getActivityById call. */
	static ActivityDetails fetch(Member viewer, int activityId) throws Exception {
		ActivityDetailsForm form = new ActivityDetailsForm();
		form.setActivityId(activityId);
		// The viewer's id is sent with the event id, so the reply is the event as that member sees
		// it.
		form.setMemberId(viewer.getId());
		return UrlConnect.getActivityById(form);
	}

	static void join(Member m, int activityId) throws Exception {
		ActivityActionForm form = new ActivityActionForm();
		form.setActivityId(activityId);
		form.setMemberId(m.getId());
		UrlConnect.joinActivity(form);
	}

	/** The details screen as the lists start it, once its first reply is shown. */
	static ActivityController<DetailsActivity> open(int activityId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("activityId", activityId);
		final ActivityController<DetailsActivity> shown = Robolectric.buildActivity(DetailsActivity.class, intent).setup();
		// Either panel ends the wait, since a cancelled event shows the error panel instead of the
		// details.
		waitFor(new Check() {
			public boolean done() {
				return shown.get().findViewById(detailsLy).getVisibility() == View.VISIBLE
						|| shown.get().findViewById(errorLy).getVisibility() == View.VISIBLE;
			}
		});
		return shown;
	}

	/**
	 * A condition that waitFor polls between rounds.
	 */
	interface Check {
		boolean done();
	}

	/** Lets the app's threads answer until the check holds (at most 5 s). */
	static void waitFor(Check check) {
		// At most 100 rounds of a 50 ms sleep, about 5 s. The sleep lets worker threads reply, and
		// frames then runs what they posted. The loop ends quietly if the check never holds.
		for (int i = 0; i < 100 && !check.done(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			frames();
		}
		// One more run of the looper lets work posted together with the awaited change finish.
		frames();
	}

	static void frames() {
		// Advances the main looper clock by 50 ms and runs every message due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
	}

	static void waitText(final Activity a, final int id, final String text) {
		waitFor(new Check() {
			public boolean done() {
				// Here text is the awaited string and text(a, id) is the helper method; Java keeps
				// the two names apart.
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

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int refreshes() {
		int n = 0;
		// Counts the broadcasts with the main screen's refresh action that were sent since the
		// test began.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			n += sent.getAction().equals("com.zenmedor.yaodazi.MainActivity.refresh") ? 1 : 0;
		}
		return n;
	}

	/** What tapping the reminder notification opens. */
	private static Intent reminderIntent() {
		// Runs the alarm's posted work first, so that the notification exists.
		shadowOf(Looper.getMainLooper()).idle();
		Object nm = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads notification 1000 and the intent saved in its content PendingIntent.
		return shadowOf(shadowOf((NotificationManager) nm).getNotification(1000).contentIntent).getSavedIntent();
	}

	/** A fling to the left across the joiner pager; the lift reaches the activity. */
	private static void swipeLeft(DetailsActivity a, ScrollLayout pages) {
		// Scrolling the outer view brings the pager's top to the top, so the touch coordinates
		// fall on the pager.
		a.findViewById(scrollView).scrollTo(0, pages.getTop());
		frames();
		int[] at = new int[2];
		pages.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 5; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Down at x 250, then moves to 200, 150, 100 and 50 ten ms apart, then up at 50: 200
			// px to the left in 40 ms, fast enough for a fling. The events go through the
			// activity, so the whole view tree, the pager included, sees the lift. y is 10 px
			// below the pager's top.
			a.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, 250 - 50 * Math.min(i, 4), at[1] + 10, 0));
		}
		frames();
	}
}
