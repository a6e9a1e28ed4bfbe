/*
 * Registers a member, logs in through the login screen, follows it to the main screen, opens the
 * user page with the portrait and presses logout. It then expects a stop_messageservice broadcast
 * with cmd 1, autoLogin turned off in the preferences, and the main screen finishing. The login
 * screen must open on its first page with the mobile already typed. A later app start, with
 * firstOpenApp set false, must again lead to the login screen.
 */
package com.zenmedor.yaodazi.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.TestSupport;

/** J7: log out from the user page of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLogoutTest {

	@Test
	public void logoutStopsThePushServiceAndShowsTheLoginPage() throws Exception {
		TestSupport.reset();
		String mobile = Screens.newMobile();
		Screens.registerMember(mobile, "退出者");
		RegisterOrLoginActivity login = RegisterOrLoginActivityTest.openLogin();
		RegisterOrLoginActivityTest.logIn(login, mobile, Screens.PWD);
		MainActivity main = Screens.open(MainActivity.class, Screens.nextScreen(login));
		Screens.run(10);
		Screens.click(main, R.main.portraitImg);
		Screens.run(5);
		// The user page is page 0 of the main pager.
		assertEquals(0, Screens.page(main, R.id.viewPager1));
		main.findViewById(R.userManager.logoutBtn).performClick();
		Intent stop = null;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// The last stop broadcast found is the one checked.
			if ("stop_messageservice".equals(sent.getAction())) {
				stop = sent;
			}
		}
		assertEquals(1, stop.getIntExtra("cmd", 0));
		// The default of true makes the check pass only if logout stored false.
		assertFalse(Screens.prefs().getBoolean("autoLogin", true));
		Intent toLogin = shadowOf(main).getNextStartedActivity();
		assertTrue(main.isFinishing());
		login = Screens.open(RegisterOrLoginActivity.class, toLogin);
		assertEquals(0, Screens.page(login, R.regOrLogin.pager));
		assertEquals(mobile, Screens.text(login, R.login.login_mobile_et));

		// a later start of the app
		Screens.prefs().edit().putBoolean("firstOpenApp", false).commit();
		assertEquals(RegisterOrLoginActivity.class.getName(), Screens.nextName(Screens.startApp()));
	}
}
