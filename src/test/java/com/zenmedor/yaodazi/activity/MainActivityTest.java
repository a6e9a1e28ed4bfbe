/*
 * Each test registers members and creates events through UrlConnect, then starts MainActivity with
 * start, which first stores autoLogin and hands the test's member to UrlConnect. Events are
 * created in a random province chosen for each test, and the screen learns that city either from
 * the preferences or from a faked GPS fix and geocoder answer. Replies arrive on worker threads,
 * so checks poll with await. Each of its steps sleeps 50 ms of real time and then advances the
 * main looper 50 ms, and await asserts after at most 100 steps. Touches are built as MotionEvents,
 * and lifecycle changes go through the kept controller.
 */
package com.zenmedor.yaodazi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.TestSupport;
import com.zenmedor.yaodazi.YaoDaziApplication;
import com.zenmedor.yaodazi.activity.remote.GetActivityListRemoteTask;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.ActivityDetails;
import com.zenmedor.yaodazi.entity.HttpResult;
import com.zenmedor.yaodazi.entity.Member;
import com.zenmedor.yaodazi.entity.MyActivity;
import com.zenmedor.yaodazi.entity.form.ActivityActionForm;
import com.zenmedor.yaodazi.entity.form.AddActivityForm;
import com.zenmedor.yaodazi.entity.form.GetActivityListByCategoryForm;
import com.zenmedor.yaodazi.entity.form.GetNotReadMessageNumForm;
import com.zenmedor.yaodazi.entity.form.LoginForm;
import com.zenmedor.yaodazi.entity.form.RegisterForm;
import com.zenmedor.yaodazi.entity.form.SendMessageForm;

/**
 * The main screen (J9 category lists, J10 unread messages, J11 my page), started as the app does
 * after a login, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Milliseconds in an hour; the event offsets given to addEvent are multiples of it.
	 */
	private static final long HOUR = 3600 * 1000L;

	/** Waits (worker threads, main looper) until done() holds. */
	public abstract static class Until {
		public abstract boolean done();
	}

	/**
	 * The member each test logs in as. start hands it to UrlConnect, so it must be set first.
	 */
	private Member me;
	/**
	 * A fresh random province for each test, so category lists filtered by this city hold this
	 * test's events.
	 */
	private String province;
	/**
	 * Kept so that later steps can pause, resume or destroy the same screen.
	 */
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() {
		TestSupport.reset();
		// frames only as the looper clock moves, so a spinner cannot keep the looper busy
		province = "测试" + (int) (Math.random() * 1000000) + "省";
	}

	@Test
	public void browsesCategoriesRefreshesAndLoadsMore() throws MobileError {
		me = login("小王");
		// Even i goes to category 1 and odd i to category 2: six events in category 1 and five in
		// category 2, eleven in all.
		for (int i = 0; i < 11; i++) {
			addEvent(me, province, i % 2 == 0 ? 1 : 2, "活动" + i, 24 * HOUR);
		}
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(31.2);
		location.setLongitude(121.5);
		location.setTime(System.currentTimeMillis());
		// An enabled GPS provider with a last known fix lets the screen locate itself without a
		// city in the preferences.
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea(province);
		address.setLocality("测试市");
		address.setSubLocality("测试区");
		address.setLatitude(31.2);
		address.setLongitude(121.5);
		ArrayList<Address> addresses = new ArrayList<Address>();
		addresses.add(address);
		shadowOf(((YaoDaziApplication) app()).mBMapMan.getGeocoder()).setFromLocation(addresses);

		final MainActivity activity = start();
		final ListView allList = (ListView) activity.findViewById(R.main.allList);
		await(new Until() {
			public boolean done() {
				// The first page holds ten of the eleven events.
				return rows(allList) == 10;
			}
		});
		assertEquals(province, prefs().getString("city", ""));
		final TextView position = (TextView) activity.findViewById(R.main.nowPosition_tx);
		await(new Until() {
			public boolean done() {
				return "测试市,测试区".equals(position.getText().toString());
			}
		});
		// Position 0 is a header view, so item 1 is the first event, which is the last one
		// created.
		assertEquals("活动10", ((ActivityDetails) allList.getAdapter().getItem(1)).getActivityName());

		// reaching the end loads page 1
		drag(allList, 0.9f, 0.1f);
		drag(allList, 0.9f, 0.1f);
		await(new Until() {
			public boolean done() {
				return rows(allList) == 11;
			}
		});

		// pulling down reloads page 0 with the newest first
		addEvent(me, province, 3, "新活动", 24 * HOUR);
		// The list must be at its top for the downward drag to count as a pull to refresh.
		allList.setSelection(0);
		step();
		drag(allList, 0.05f, 0.9f);
		await(new Until() {
			public boolean done() {
				// The refresh reloads only page 0, so the row from page 1 is dropped again.
				return rows(allList) == 10;
			}
		});
		assertEquals("新活动", ((ActivityDetails) allList.getAdapter().getItem(1)).getActivityName());

		// a row and the header card open the details
		int activityId = ((ActivityDetails) allList.getAdapter().getItem(3)).getActivityId();
		// The position counts the header, which matches getItem(3).
		allList.performItemClick(null, 3, 3);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(activityId, details.getIntExtra("activityId", -1));
		// The first event's row is built with the header card layout and has its own click target.
		allList.getAdapter().getView(1, null, allList).findViewById(R.activityheader.contentLy).performClick();
		assertEquals(DetailsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// the location label opens the map with the fix
		position.performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityMap.class.getName(), map.getComponent().getClassName());
		// The map gets the fix as a Parcelable, compared to within 1e-6 degrees.
		assertEquals(31.2, ((Location) map.getParcelableExtra("myLocation")).getLatitude(), 1e-6);

		// the circle menu: raise it, pick "party", then tap outside the circle
		ViewGroup menu = (ViewGroup) ((ViewGroup) activity.findViewById(R.main.menuLy)).getChildAt(0);
		// centre is half the menu width and serves as the circle's middle: for a 400 px menu, the
		// first tap lands at (195, 50) and the second at (330, 156).
		int centre = menu.getWidth() / 2;
		tap(menu, centre - 5, centre / 4);
		tap(menu, centre * 165 / 100, centre * 78 / 100);
		ListView partyList = (ListView) activity.findViewById(R.main.juhuiList);
		assertEquals(View.VISIBLE, partyList.getVisibility());
		assertEquals(View.GONE, allList.getVisibility());
		View nav = ((ViewGroup) allList.getParent()).findViewById(R.id.navly);
		// The nav bar behind the lists takes the colour of the chosen category.
		assertEquals(0xFFED9100, ((ColorDrawable) nav.getBackground()).getColor());
		await(new Until() {
			public boolean done() {
				// Category 1 holds six of the events.
				return rows((ListView) activity.findViewById(R.main.juhuiList)) == 6;
			}
		});
		// A tap in the corner, outside the circle, leaves the chosen list in place.
		tap(menu, 2, 2);
		assertEquals(View.VISIBLE, partyList.getVisibility());
		assertEquals(View.GONE, allList.getVisibility());
		// Tapping the top spot again switches back to the all list.
		tap(menu, centre - 5, centre / 4);
		assertEquals(View.VISIBLE, allList.getVisibility());
		assertEquals(View.GONE, partyList.getVisibility());

		// the centre button starts an event
		menu.getChildAt(1).performClick();
		assertEquals(AddActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unreadMessagesOpenAndClear() throws MobileError {
		Member other = login("小李");
		me = login("小王");
		int eventId = addEvent(me, province, 1, "爬山", 24 * HOUR);
		// After the join and the chat, the logged-in member has two unread messages.
		join(other, eventId);
		chat(other, eventId, "几点集合?");
		// With the city already stored, the screen need not locate itself.
		prefs().edit().putString("city", province).commit();

		final MainActivity activity = start();
		final TextView badge = (TextView) activity.findViewById(R.main.msgnumber_tx);
		await(new Until() {
			public boolean done() {
				return badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString());
			}
		});
		badge.performClick();
		final ListView msgLv = (ListView) activity.findViewById(R.userMessage.msgLv);
		await(new Until() {
			public boolean done() {
				return msgLv.getAdapter() != null && msgLv.getAdapter().getCount() == 2;
			}
		});

		// the newest is the chat of an event I am in: it opens the chat and is marked read
		msgLv.performItemClick(null, 0, 0);
		Intent talk = shadowOf(activity).getNextStartedActivity();
		assertEquals(TalkActivity.class.getName(), talk.getComponent().getClassName());
		assertEquals(eventId, talk.getIntExtra("activityId", -1));
		assertEquals(1, talk.getIntExtra("from", -1));
		// Reading a message removes it from the list and lowers the badge at once, while the
		// server's count is polled separately below.
		assertEquals(1, msgLv.getAdapter().getCount());
		assertEquals("1", badge.getText().toString());
		await(new Until() {
			public boolean done() {
				return unread() == 1;
			}
		});

		// clear all
		activity.findViewById(R.id.buttonDel).performClick();
		await(new Until() {
			public boolean done() {
				return msgLv.getAdapter().getCount() == 0;
			}
		});
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.userMessage.nullMsgLy).getVisibility());
		assertEquals(0, unread());
	}

	@Test
	public void myPageListsInteractionsAndEventsBySection() throws MobileError {
		Member other = login("小李");
		me = login("小王");
		// Events last two hours: one that began 3 hours ago ended an hour ago, while one that
		// began an hour ago is still running.
		addEvent(me, province, 1, "已结束的", -3 * HOUR);
		addEvent(me, province, 1, "下周的", 5 * 24 * HOUR);
		int tomorrow = addEvent(me, province, 2, "明天的", 24 * HOUR);
		addEvent(me, province, 3, "进行中的", -HOUR);
		// Only the joined event gives an interaction on my page.
		join(other, tomorrow);
		prefs().edit().putString("city", province).commit();

		MainActivity activity = start();
		activity.findViewById(R.main.portraitImg).performClick();
		final ListView messages = (ListView) activity.findViewById(R.userManager.myhudongLv);
		await(new Until() {
			public boolean done() {
				return messages.getVisibility() == View.VISIBLE && messages.getAdapter().getCount() == 1;
			}
		});
		messages.performItemClick(null, 0, 0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(tomorrow, details.getIntExtra("activityId", -1));
		assertEquals("MainActivity", details.getStringExtra("MainActivity"));

		activity.findViewById(R.userManager.myactivity_btn).performClick();
		ListView events = (ListView) activity.findViewById(R.userManager.myactivityLv);
		assertEquals(View.VISIBLE, events.getVisibility());
		assertEquals(View.GONE, messages.getVisibility());
		// A step lays the rows out, since getChildAt reaches only laid-out children.
		step();
		// Expected order is running, tomorrow, next week, then ended. The first two rows show
		// title_tx; the next show title1_tx and then title2_tx.
		String[] names = { "进行中的", "明天的", "下周的", "已结束的" };
		int[] titles = { R.activityItem.title_tx, R.activityItem.title_tx, R.activityItem.title1_tx,
				R.activityItem.title2_tx };
		for (int i = 0; i < 4; i++) {
			View row = events.getChildAt(i);
			assertEquals(names[i], ((TextView) row.findViewById(R.activityItem.activityName_tx)).getText().toString());
			assertEquals(View.VISIBLE, row.findViewById(titles[i]).getVisibility());
		}
		// Position 1 holds the event of tomorrow.
		events.performItemClick(null, 1, 1);
		assertEquals(tomorrow, shadowOf(activity).getNextStartedActivity().getIntExtra("activityId", -1));
	}

	@Test
	public void emptyPagesShowTheirTexts() throws MobileError {
		me = login("小张");
		prefs().edit().putString("city", province).commit();
		MainActivity activity = start();
		// With no messages, the badge stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.main.msgnumber_tx).getVisibility());

		// Tapping the user name also opens the user page.
		activity.findViewById(R.main.userName_tx).performClick();
		final TextView noMessage = (TextView) activity.findViewById(R.userManager.tishi_wuxiaoxi_tv);
		await(new Until() {
			public boolean done() {
				return noMessage.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(app().getString(R.string.haveNoMessageFirst), noMessage.getText().toString());
		activity.findViewById(R.userManager.myactivity_btn).performClick();
		TextView noEvent = (TextView) activity.findViewById(R.userManager.tishi_wuhuodong_tv);
		assertEquals(View.VISIBLE, noEvent.getVisibility());
		assertEquals(app().getString(R.string.haveNoActivityFirst), noEvent.getText().toString());

		((ViewPager) activity.findViewById(R.id.viewPager1)).setCurrentItem(2);
		final View loading = activity.findViewById(R.userMessage.message_huoqu_tv);
		final View nullMsg = activity.findViewById(R.userMessage.nullMsgLy);
		assertEquals(View.VISIBLE, loading.getVisibility());
		await(new Until() {
			public boolean done() {
				return loading.getVisibility() == View.GONE && nullMsg.getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void categoryListKeepsEachActivityOnceThroughResponsesResumesAndRefreshes() throws MobileError {
		me = login("小赵");
		// Twenty-one events fill two pages of ten plus one row on a third page.
		for (int i = 0; i < 21; i++) {
			addEvent(me, province, 1, "活动" + i, 24 * HOUR);
		}
		prefs().edit().putString("city", province).commit();
		final MainActivity activity = start();
		final ListView allList = (ListView) activity.findViewById(R.main.allList);
		await(rowsAre(allList, 10));

		// a list from its own category request is shown once, not eight times
		final Adapter shown = allList.getAdapter();
		GetActivityListByCategoryForm form = new GetActivityListByCategoryForm();
		form.setListPage(10);
		form.setCity(province);
		// This task makes the same kind of category request the screen makes. Ten rows afterwards
		// means its reply replaced the list rather than adding to it.
		activity.executeCommunicationTaskNoProgressDialog(new GetActivityListRemoteTask(activity, form));
		await(new Until() {
			public boolean done() {
				return allList.getAdapter() != shown;
			}
		});
		assertEquals(10, rows(allList));

		// back from another screen within 15 minutes, loading more goes on with the next page
		loadMore(allList);
		assertEquals(20, rows(allList));
		// Pausing and resuming, as when coming back from another screen, keeps the page count, so
		// the next load brings row 21.
		controller.pause().resume();
		step();
		loadMore(allList);
		assertEquals(21, rows(allList));

		// a pull-to-refresh changes the list only when the list view is told: it may scroll meanwhile
		allList.setSelection(0);
		step();
		// slide leaves the main looper unrun, so the refresh reply waits in its queue.
		slide(allList, 0.05f, 0.9f);
		// the request is answered while the main looper is held (up to 2 s)
		int before = allList.getAdapter().getCount();
		// Up to 40 sleeps of 50 ms, 2 s of real time, for the reply to come in; the loop ends
		// early if the adapter's count changes before the list is told.
		for (int i = 0; i < 40 && allList.getAdapter().getCount() == before; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		for (int i = 0; i < 10; i++) {
			// ListView checks during layout that its adapter's count matches what it was told.
			// Scrolling ten times by half the height forces such layouts while the reply is
			// pending.
			allList.scrollListBy(allList.getHeight() / 2);
		}
		// Once the looper runs, the refresh leaves page 0's ten rows.
		await(rowsAre(allList, 10));
	}

	@Test
	public void myEventsShowWhenAGroupIsMissing() throws MobileError {
		me = login("小孙");
		prefs().edit().putString("city", province).commit();
		MainActivity activity = start();
		ActivityDetails running = new ActivityDetails();
		// A hand-made reply: one running event, with the other groups empty.
		running.setActivityId(7);
		running.setActivityName("进行中的");
		running.setBeginDate("2020-01-01 10:00:00");
		MyActivity mine = new MyActivity();
		mine.setRunningActivity(new ArrayList<ActivityDetails>());
		mine.getRunningActivity().add(running);
		mine.setAfterTwoDaysActivity(new ArrayList<ActivityDetails>());
		mine.setPassedActivity(new ArrayList<ActivityDetails>());
		ArrayList<HttpResult> results = new ArrayList<HttpResult>();
		// The reply holds two results: an empty list first, then the grouped events.
		results.add(result(new ArrayList<ActivityDetails>()));
		results.add(result(mine));
		Message message = new Message();
		Bundle data = new Bundle();
		data.putString("request", "InitUserManager");
		data.putParcelableArrayList("resultList", results);
		message.setData(data);
		// The message is fed straight to the handler, without a server request.
		activity.handleCommunicationMessage(message);
		ListView events = (ListView) activity.findViewById(R.userManager.myactivityLv);
		assertEquals(1, events.getAdapter().getCount());
		assertEquals("进行中的", ((ActivityDetails) events.getAdapter().getItem(0)).getActivityName());
	}

	@Test
	public void aClosedMainScreenNoLongerFollowsTheLocation() throws MobileError {
		me = login("小周");
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = fix(31.2);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// The geocoder answers with a province only.
		geocodeTo(province);
		start();
		await(new Until() {
			public boolean done() {
				return province.equals(prefs().getString("city", ""));
			}
		});
		// the answer had no city, so the screen still listens; it closes
		controller.pause().stop().destroy();
		geocodeTo("别的省");
		// A new fix at latitude 30.1, together with the new geocoder answer, would change the
		// stored city if the screen still listened.
		shadowOf(lm).simulateLocation(fix(30.1));
		// Ten steps give the looper 500 ms to deliver the new fix.
		for (int i = 0; i < 10; i++) {
			step();
		}
		assertEquals(province, prefs().getString("city", ""));
	}

	// ------------------------------------------------------------------ helpers

	private MainActivity start() {
		// autoLogin and the member are set before setup, so they are in place from onCreate on.
		prefs().edit().putBoolean("autoLogin", true).commit();
		UrlConnect.setMember(me);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// One step lets the first replies and posted work run.
		step();
		return activity;
	}

	/**
	 * A condition that the list shows exactly count rows, not counting headers and footers.
	 */
	private static Until rowsAre(final ListView list, final int count) {
		return new Until() {
			public boolean done() {
				return rows(list) == count;
			}
		};
	}

	/** Drags up until the end of the list is reached and the next page has come. */
	private static void loadMore(ListView list) {
		int before = rows(list);
		// At most 100 steps, about 5 s, with a drag on every tenth step. The loop stops once the
		// row count changes and asserts nothing itself.
		for (int i = 0; i < 100 && rows(list) == before; i++) {
			if (i % 10 == 0) {
				drag(list, 0.9f, 0.1f);
			}
			step();
		}
	}

	private static HttpResult<Object> result(Object content) {
		HttpResult<Object> result = new HttpResult<Object>();
		result.setResult_type(1);
		result.setContent(content);
		return result;
	}

	private static Location fix(double latitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(121.5);
		// Timestamped now, so the fix is current.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** Reverse geocoding answers with the province alone, no city. */
	private static void geocodeTo(String province) {
		Address address = new Address(Locale.CHINA);
		address.setAdminArea(province);
		ArrayList<Address> addresses = new ArrayList<Address>();
		addresses.add(address);
		shadowOf(((YaoDaziApplication) app()).mBMapMan.getGeocoder()).setFromLocation(addresses);
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences prefs() {
		// The same preferences file that the app reads and writes.
		return app().getSharedPreferences("YAODAZI_Preferences", Context.MODE_PRIVATE);
	}

	private static int rows(ListView list) {
		// For example, 12 adapter items with one header and one footer give 10 rows, and no
		// adapter gives 0.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private int unread() {
		GetNotReadMessageNumForm form = new GetNotReadMessageNumForm();
		form.setMemberId(me.getId());
		try {
			return UrlConnect.getMyMessageNum(form);
		} catch (MobileError e) {
			// -1 on a failed request makes an await comparison fail rather than throw.
			return -1;
		}
	}

	public static void await(Until until) {
		// Up to 100 steps, 5 s of real and looper time, then asserts the condition.
		for (int i = 0; i < 100 && !until.done(); i++) {
			step();
		}
		assertTrue(until.done());
	}

	/** Lets worker threads answer and runs the main looper (and its frames) for 50 ms of its clock. */
	public static void step() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			// An interrupt returns without running the looper.
			return;
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Registers a member and logs in through UrlConnect, as the login screen does. */
	public static Member login(String name) throws MobileError {
		// "13" plus a number from 100000000 to 999999998, eleven digits in all.
		String mobile = "13" + (100000000 + (int) (Math.random() * 899999999));
		RegisterForm register = new RegisterForm();
		register.setMobile(mobile);
		// The login below sends the same password.
		register.setPassWord("abcd12");
		register.setUserName(name);
		UrlConnect.register(register);
		LoginForm login = new LoginForm();
		login.setMobile(mobile);
		login.setPassWord("abcd12");
		// The member that login returns is the one the test acts as.
		return UrlConnect.login(login);
	}

	/** A public event of the category in the city, beginning after the given offset and lasting 2 hours. */
	public static int addEvent(Member creator, String city, int category, String name, long begin)
			throws MobileError {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		AddActivityForm form = new AddActivityForm();
		form.setCreator(creator.getId());
		form.setCategoryId(category);
		form.setActivityName(name);
		form.setDetailDescription("一起去");
		// begin is an offset from now and may be negative, and the event lasts two hours: -3 *
		// HOUR runs from 3 hours ago to 1 hour ago.
		form.setBeginDate(format.format(new Date(now + begin)));
		form.setEndDate(format.format(new Date(now + begin + 2 * HOUR)));
		form.setPositionName("人民公园");
		form.setCity(city);
		form.setType(0);
		form.setMaxJoinerQty(50);
		return UrlConnect.addActivity(form);
	}

	public static void join(Member member, int activityId) throws MobileError {
		ActivityActionForm form = new ActivityActionForm();
		form.setActivityId(activityId);
		form.setMemberId(member.getId());
		UrlConnect.joinActivity(form);
	}

	public static void chat(Member member, int activityId, String text) throws MobileError {
		SendMessageForm form = new SendMessageForm();
		form.setActivityId(activityId);
		form.setMemberId(member.getId());
		form.setContentType(0);
		form.setContent(text);
		UrlConnect.sendMessage(form);
	}

	private static void tap(View view, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at one point make a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A slow finger drag between two heights (parts of the view's height) in its middle. */
	private static void drag(View view, float from, float to) {
		slide(view, from, to);
		step();
	}

	/** The finger drag alone, without running the main looper after it. */
	private static void slide(View view, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// The drag runs down the middle of the view.
		int x = view.getWidth() / 2;
		int y1 = (int) (view.getHeight() * from);
		int y2 = (int) (view.getHeight() * to);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y1, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 50 ms apart, each covering a tenth of the way: from 0.9 to 0.1 on a 1000
			// px view, y goes 900, 820, 740 and on down to 100.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x,
					y1 + (y2 - y1) * i / 10, 0));
		}
		// The lift comes 600 ms after the down, 100 ms after the last move.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y2, 0));
	}
}
