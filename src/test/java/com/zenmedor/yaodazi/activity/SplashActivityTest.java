package com.zenmedor.yaodazi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.TestSupport;
import com.zenmedor.yaodazi.base.httpConnect.UpdateService;

/** J1: version check, update dialog and the route to intro / login. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void setUp() {
		Screens.reset();
		TestSupport.server().setSetting("version", "1.0");
		TestSupport.server().setSetting("mustUpdate", "0");
	}

	@Test
	public void firstStartOpensTheIntroAndLaterStartsTheLoginScreen() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Screens.step();
		assertNotNull(splash.findViewById(R.openanim.imageview).getAnimation());
		Intent next = Screens.nextScreen(splash);
		assertEquals(AppDescription.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
		next = Screens.nextScreen(second);
		assertEquals(RegisterOrLoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void newVersionOffersTheUpdateWhichDownloadsTheApk() {
		TestSupport.server().setSetting("version", "2.0");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog dialog = waitForDialog();
		assertEquals("下次再说", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("最新版本为 : 2.0"));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.step();
		Intent service = shadowOf(splash).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals("邀搭子", service.getStringExtra("titlename"));
		assertEquals(TestSupport.server().getBaseUrl() + "/download/yaodazi.apk",
				service.getStringExtra("downloadurl"));
		// not forced: the app goes on to the intro
		assertEquals(AppDescription.class.getName(), Screens.nextScreen(splash).getComponent().getClassName());

		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		Intent install = null;
		for (int i = 0; i < 100 && install == null; i++) {
			Screens.step();
			install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("邀搭子", n.extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void forcedUpdateOffersOnlyUpdateOrQuit() {
		TestSupport.server().setSetting("version", "2.0");
		TestSupport.server().setSetting("mustUpdate", "1");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog dialog = waitForDialog();
		// "现在退出" calls System.exit(0), which a test cannot press
		assertEquals("现在退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.step();
		assertNotNull(shadowOf(splash).getNextStartedService());
		assertTrue(splash.isFinishing());
		assertNull(Screens.nextScreen(splash));
	}

	@Test
	public void savedLoginTheServerRefusesLeadsToTheLoginScreen() {
		RuntimeEnvironment.getApplication().getSharedPreferences("YAODAZI_Preferences", 0).edit()
				.putBoolean("firstOpenApp", false).putBoolean("autoLogin", true)
				.putString("mobile", "13" + (100000000 + (int) (Math.random() * 899999999)))
				.putString("pwd", "wrong1").commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(RegisterOrLoginActivity.class.getName(),
				Screens.nextScreen(splash).getComponent().getClassName());
	}

	private static AlertDialog waitForDialog() {
		for (int i = 0; i < 100; i++) {
			Screens.step();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) {
				return dialog;
			}
		}
		throw new AssertionError("no update dialog");
	}
}
