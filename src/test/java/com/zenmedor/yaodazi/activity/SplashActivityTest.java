/*
 * Robolectric tests drive the splash screen from its start to the next screen it opens.
 * TestSupport.reset runs before every test, so only that test's server settings and stored
 * preferences apply. Server settings decide whether the version dialog appears and whether it can
 * be dismissed. Stored preferences decide whether the intro is skipped and an auto-login is tried.
 * Each test starts the app through Screens, advances the main looper with Screens.step, and then
 * reads which screen the splash started.
 */
package com.zenmedor.yaodazi.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import org.robolectric.Robolectric;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.TestSupport;
import com.zenmedor.yaodazi.base.httpConnect.UpdateService;
import com.zenmedor.yaodazi.entity.HttpResult;

/** J1: version check, update dialog and the route to intro / login. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void setUp() {
		// Several tests set firstOpenApp or a server version, so every test starts again from the
		// reset state.
		TestSupport.reset();
	}

	@Test
	public void firstStartOpensTheIntroAndLaterStartsTheLoginScreen() {
		SplashActivity splash = Screens.startApp();
		// One looper step lets the splash start its animation and finish routing before the
		// asserts read the result.
		Screens.step();
		assertNotNull(splash.findViewById(R.openanim.imageview).getAnimation());
		assertEquals(AppDescription.class.getName(), Screens.nextName(splash));
		assertTrue(splash.isFinishing());
		// The second startApp runs in the same test with no reset in between, so the first run's
		// stored state makes it skip the intro.
		assertEquals(RegisterOrLoginActivity.class.getName(), Screens.nextName(Screens.startApp()));
	}

	@Test
	public void newVersionOffersTheUpdateService() {
		// With the server reporting "2.0", the dialog appears, and its message must quote that
		// number.
		TestSupport.server().setSetting("version", "2.0");
		SplashActivity splash = Screens.startApp();
		AlertDialog dialog = Screens.waitForDialog(null);
		assertEquals("下次再说", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("最新版本为 : 2.0"));
		// The positive button starts UpdateService, and the step lets the click's posted work run
		// before the started service is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.step();
		Intent service = shadowOf(splash).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals("邀搭子", service.getStringExtra("titlename"));
		// The download address is the test server's base URL followed by the fixed apk path.
		assertEquals(TestSupport.server().getBaseUrl() + "/download/yaodazi.apk", service.getStringExtra("downloadurl"));
		// not forced: the app goes on
		assertEquals(AppDescription.class.getName(), Screens.nextName(splash));
	}

	@Test
	public void forcedUpdateOffersOnlyUpdateOrQuit() {
		TestSupport.server().setSetting("version", "2.0");
		// mustUpdate "1" changes the negative button to the quit choice. After the update is
		// accepted, the splash finishes and opens no further screen.
		TestSupport.server().setSetting("mustUpdate", "1");
		SplashActivity splash = Screens.startApp();
		AlertDialog dialog = Screens.waitForDialog(null);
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
		// firstOpenApp false skips the intro and autoLogin true tries the saved login. newMobile
		// gives a number that was never registered, so the server refuses it.
		Screens.prefs().edit().putBoolean("firstOpenApp", false).putBoolean("autoLogin", true)
				.putString("mobile", Screens.newMobile()).putString("pwd", "wrong1").commit();
		assertEquals(RegisterOrLoginActivity.class.getName(), Screens.nextName(Screens.startApp()));
	}

	@Test
	public void savedCodeLoginWithoutItsLocalMemberLeadsToTheLoginScreen() {
		// Only the code-login mobile is stored, and no member record is kept for it on the phone.
		Screens.prefs().edit().putBoolean("firstOpenApp", false).putBoolean("autoLogin", true)
				.putString("LoginByCodeMobile", Screens.newMobile()).commit();
		assertEquals(RegisterOrLoginActivity.class.getName(), Screens.nextName(Screens.startApp()));
	}

	@Test
	public void aFailedVersionPartOfTheAutoLoginLeadsToTheLoginScreen() {
		Screens.prefs().edit().putBoolean("firstOpenApp", false).commit();
		// The activity is only created, not started through Screens. removeMessages(1) drops any
		// pending what-1 message on splashHandler, so the reply injected below alone decides the
		// route.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
		splash.splashHandler.removeMessages(1);
		// Two bare HttpResult objects fill the list as the version and login answers, and neither
		// carries a success.
		ArrayList<HttpResult<?>> results = new ArrayList<HttpResult<?>>();
		results.add(new HttpResult<Object>());
		results.add(new HttpResult<Object>());
		Bundle data = new Bundle();
		data.putString("request", "getVersionAndLogin");
		data.putParcelableArrayList("resultList", results);
		Message reply = new Message();
		reply.setData(data);
		// The reply is keyed by "request" and "resultList" and is handed straight to the handler
		// method on the test thread, with no server involved.
		splash.handleCommunicationMessage(reply);
		assertEquals(RegisterOrLoginActivity.class.getName(), Screens.nextName(splash));
	}

	@Test
	public void autoLoginWaitsOutTheSplashWithoutBlockingTheMainThread() throws Exception {
		String mobile = Screens.newMobile();
		// The member is registered first, so the saved mobile and Screens.PWD make a login the
		// server accepts.
		Screens.registerMember(mobile, "自动");
		Screens.prefs().edit().putBoolean("firstOpenApp", false).putBoolean("autoLogin", true)
				.putString("mobile", mobile).putString("pwd", Screens.PWD).commit();
		SplashActivity splash = Screens.startApp();
		Intent next = null;
		long longestStep = 0;
		// The loop runs at most 150 steps and stops at the first started activity. If none starts,
		// next stays null and the assert below fails.
		for (int i = 0; i < 150 && next == null; i++) {
			long before = System.nanoTime();
			Screens.step();
			longestStep = Math.max(longestStep, System.nanoTime() - before);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// 500000000 ns is 500 ms. The message divides by 1000000, so a longest step of 123456789
		// ns reads "123 ms".
		assertTrue(longestStep / 1000000 + " ms", longestStep < 500000000L);
	}
}
