/*
 * Drives the message push service under Robolectric. The first test logs two members in and starts
 * MainActivity as one of them with autoLogin set. It creates an event that the other member joins
 * and chats in, then starts MessageService from the intent the main screen started. It waits for
 * two notifications and a badge reading 2, checks each notification's intent, and then taps logout
 * and waits for the service to stop itself. The other tests show that without a logged-in member
 * the service posts and broadcasts nothing, and that BootReceiver starts the service only once
 * autoLogin is true.
 */
package com.zenmedor.yaodazi.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.TestSupport;
import com.zenmedor.yaodazi.activity.BootReceiver;
import com.zenmedor.yaodazi.activity.DetailsActivity;
import com.zenmedor.yaodazi.activity.MainActivity;
import com.zenmedor.yaodazi.activity.MainActivityTest;
import com.zenmedor.yaodazi.activity.TalkActivity;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.Member;

/**
 * J12: the push service started by the main screen polls the member's new messages, updates the
 * badge by broadcast, posts one notification per message and stops on logout; BootReceiver starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

	/**
	 * The action the service is started with; the test compares it with the intents started by
	 * MainActivity and by BootReceiver.
	 */
	private static final String ACTION = "com.zenmedor.yaodazi.push.MessageService";

	private Application app;

	@Before
	public void setUp() {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void newMessagesUpdateTheBadgeAndNotifyUntilLogout() throws MobileError {
		Member other = MainActivityTest.login("小李");
		Member me = MainActivityTest.login("小王");
		// The city written here is the same one the event is added in below; autoLogin goes into
		// the same preferences file.
		prefs().edit().putBoolean("autoLogin", true).putString("city", "推送测试市").commit();
		UrlConnect.setMember(me);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivityTest.step();
		final TextView badge = (TextView) main.findViewById(R.main.msgnumber_tx);
		// Waiting until lastGetActivityListTime has left its "0" default means the main screen's
		// first fetch has been stored before the badge is checked as hidden.
		MainActivityTest.await(new MainActivityTest.Until() {
			public boolean done() {
				return !"0".equals(prefs().getString("lastGetActivityListTime", "0"));
			}
		});
		assertEquals(View.GONE, badge.getVisibility());

		// 24 * 3600 * 1000L is one day in milliseconds; the L keeps the product a long.
		int eventId = MainActivityTest.addEvent(me, "推送测试市", 1, "看电影", 24 * 3600 * 1000L);
		MainActivityTest.join(other, eventId);
		// A join and a chat give two new messages for me, hence the two notifications and the
		// badge of 2 awaited below.
		MainActivityTest.chat(other, eventId, "我到了");

		// The service is built from the intent that MainActivity actually started; startCommand(0,
		// 1) runs onStartCommand with flags 0 and start id 1.
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(ACTION, started.getAction());
		ServiceController<MessageService> controller = Robolectric.buildService(MessageService.class, started)
				.create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		MainActivityTest.await(new MainActivityTest.Until() {
			public boolean done() {
				// Both conditions must hold at the same check.
				return shadowOf(nm).getAllNotifications().size() == 2 && "2".equals(badge.getText().toString());
			}
		});
		// the chat of an event I am in opens the chat, the join opens the details
		String opened = "";
		// Every notification must carry the event id and a positive message id; a chat must also
		// carry from = 1.
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals("MessageService", open.getStringExtra("MessageService"));
			assertEquals(eventId, open.getIntExtra("activityId", -1));
			assertTrue(open.getIntExtra("messageId", -1) > 0);
			if (TalkActivity.class.getName().equals(open.getComponent().getClassName())) {
				assertEquals(1, open.getIntExtra("from", -1));
				opened += "talk ";
			} else if (DetailsActivity.class.getName().equals(open.getComponent().getClassName())) {
				opened += "details ";
			}
		}
		// Checking the accumulated string needs both kinds to appear but does not depend on the
		// order of the notifications.
		assertTrue(opened.contains("talk") && opened.contains("details"));

		// logging out tells the service to stop
		main.findViewById(R.userManager.logoutBtn).performClick();
		// controller.get() is the instance started above; logout reaches it from the main screen,
		// and isStoppedBySelf turns true once it calls stopSelf.
		final MessageService service = controller.get();
		MainActivityTest.await(new MainActivityTest.Until() {
			public boolean done() {
				return shadowOf(service).isStoppedBySelf();
			}
		});
		// destroy() runs onDestroy after the stop.
		controller.destroy();
	}

	@Test
	public void nothingIsAskedWithoutALoggedInMember() {
		ServiceController<MessageService> controller = Robolectric.buildService(MessageService.class,
				new Intent(ACTION)).create().startCommand(0, 1);
		// Twenty MainActivityTest.step() calls give the service's work chances to run; with no
		// member set, nothing may appear afterwards.
		for (int i = 0; i < 20; i++) {
			MainActivityTest.step();
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		// Not even a badge broadcast may be sent.
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		assertEquals(0, broadcasts.size());
		controller.destroy();
	}

	@Test
	public void bootStartsTheServiceOnlyWithAutoLogin() {
		Intent boot = new Intent(BootReceiver.ACTION);
		new BootReceiver().onReceive(app, boot);
		// Without autoLogin in the preferences, the receiver starts nothing.
		assertNull(shadowOf(app).getNextStartedService());

		prefs().edit().putBoolean("autoLogin", true).commit();
		new BootReceiver().onReceive(app, boot);
		assertEquals(ACTION, shadowOf(app).getNextStartedService().getAction());
	}

	private SharedPreferences prefs() {
		// This is the file and mode that the tests' preference writes go to, so the autoLogin
		// written here is what BootReceiver reacts to.
		return app.getSharedPreferences("YAODAZI_Preferences", Context.MODE_PRIVATE);
	}
}
