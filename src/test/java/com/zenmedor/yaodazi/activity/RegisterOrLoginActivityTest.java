/*
 * Covers registration, password login and SMS-code login on RegisterOrLoginActivity, driving it
 * through the Screens helpers that advance the paused main-looper clock in steps. Each test starts
 * from TestSupport.reset and a fresh random mobile, so one test's registration does not clash with
 * another's. Members the login tests need are registered straight through UrlConnect, leaving no
 * current member. The SMS tests read the screen's fields totallong and vericode by reflection, to
 * force the countdown to expire and to type the code the server returned. askForCode reaches the
 * code dialog through the forgot-password link and the mobile dialog.
 */
package com.zenmedor.yaodazi.activity;

import static com.zenmedor.yaodazi.activity.Screens.PWD;
import static com.zenmedor.yaodazi.activity.Screens.click;
import static com.zenmedor.yaodazi.activity.Screens.prefs;
import static com.zenmedor.yaodazi.activity.Screens.shown;
import static com.zenmedor.yaodazi.activity.Screens.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.TestSupport;
import com.zenmedor.yaodazi.base.database.DataBaseManager;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;

/** J3 register, J4 log in with a password, J5 log in with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class RegisterOrLoginActivityTest {

	private String mobile;

	@Before
	public void setUp() {
		TestSupport.reset();
		// A fresh number for each test, taken after the reset.
		mobile = Screens.newMobile();
	}

	/** The login screen as MainActivity's logout opens it. */
	static RegisterOrLoginActivity openLogin() {
		// The "login" action opens the pager on page 0, the login page.
		RegisterOrLoginActivity activity = Screens.open(RegisterOrLoginActivity.class,
				new Intent().putExtra("action", "login"));
		assertEquals(0, Screens.page(activity, R.regOrLogin.pager));
		return activity;
	}

	static void logIn(RegisterOrLoginActivity activity, String mobile, String pwd) {
		// type focuses each field before setting its text; click then takes one clock step.
		type(activity, R.login.login_mobile_et, mobile);
		type(activity, R.login.login_pwd_et, pwd);
		click(activity, R.login.login_go_btn);
	}

	private static RegisterOrLoginActivity register(String mobile, String pwd, String nickName) {
		RegisterOrLoginActivity activity = Screens.open(RegisterOrLoginActivity.class, null);
		// The register button moves the pager to page 2, where the registration fields are.
		click(activity, R.reOrLogin.goRegister_Btn);
		assertEquals(2, Screens.page(activity, R.regOrLogin.pager));
		type(activity, R.newregister.register_mobile_et, mobile);
		type(activity, R.newregister.register_pwd_et, pwd);
		type(activity, R.newregister.register_nickname_et, nickName);
		return activity;
	}

	@Test
	public void registerChecksTheFieldsOpensStartOrFindAndRefusesATakenMobile() {
		// Every field is invalid at first: a number starting with 12, a two-letter password and a
		// seven-character nickname.
		RegisterOrLoginActivity activity = register("12345678901", "ab", "一二三四五六七");
		assertTrue(shown(activity, R.newregister.register_mobile_error));
		assertTrue(shown(activity, R.newregister.register_pwd_error));
		// The counter values fit a budget of 12 where a Chinese character costs 2 and a Latin
		// letter 1: 12 − 7×2 = −2 here, and 12 − (2×2 + 2) = 6 below.
		assertEquals("-2", Screens.text(activity, R.newregister.register_nickNameNum_Tx));
		click(activity, R.newregister.register_go_now);
		assertEquals("手机号码不正确!", ShadowToast.getTextOfLatestToast());

		type(activity, R.newregister.register_mobile_et, mobile);
		type(activity, R.newregister.register_pwd_et, "abc123");
		type(activity, R.newregister.register_nickname_et, "搭子ab");
		assertTrue(shown(activity, R.newregister.register_mobile_correct));
		assertTrue(shown(activity, R.newregister.register_pwd_correct));
		assertEquals("6", Screens.text(activity, R.newregister.register_nickNameNum_Tx));
		click(activity, R.newregister.register_go_now);
		// nextName waits up to 150 steps for the activity to start the next screen.
		assertEquals(StartOrFindActivity.class.getName(), Screens.nextName(activity));
		// Registration stores the new id in the preferences; the local database must hold the
		// member under that id.
		int memberId = prefs().getInt("memberId", 0);
		assertEquals("搭子ab", new DataBaseManager(activity).getMember(memberId).getUserName());

		// The same mobile again, which the server must refuse.
		activity = register(mobile, "abc123", "another");
		// Cleared so waitForToast waits for this attempt's toast and does not return an earlier
		// one.
		ShadowToast.reset();
		click(activity, R.newregister.register_go_now);
		assertEquals("该手机号已注册", Screens.waitForToast());
		// A refused registration starts no screen and shows the register button again.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(shown(activity, R.newregister.register_go_now));
	}

	@Test
	public void passwordLoginOpensMainAfterAWrongPasswordAndTheNextStartSkipsTheLogin() throws Exception {
		// Registered on the server only; UrlConnect is left with no current member.
		Screens.registerMember(mobile, "登录者");
		RegisterOrLoginActivity activity = openLogin();
		logIn(activity, mobile, "wrong99");
		assertEquals("手机号或密码错误", Screens.waitForToast());
		// After the refusal the mobile field has lost focus and the login button text is shown
		// again.
		assertFalse(activity.findViewById(R.login.login_mobile_et).hasFocus());
		assertTrue(shown(activity, R.login.login_go_tv));
		assertNull(shadowOf(activity).getNextStartedActivity());

		logIn(activity, mobile, PWD);
		assertEquals(MainActivity.class.getName(), Screens.nextName(activity));
		assertTrue(prefs().getBoolean("autoLogin", false));
		// One comparison checks that both the mobile and the password were saved for auto-login.
		assertEquals(mobile + PWD, prefs().getString("mobile", "") + prefs().getString("pwd", ""));
		assertEquals("登录者", new DataBaseManager(activity).getMember(mobile).getUserName());

		// With the first-run flag off and autoLogin saved, a fresh start from SplashActivity must
		// reach MainActivity and restore the member.
		prefs().edit().putBoolean("firstOpenApp", false).commit();
		assertEquals(MainActivity.class.getName(), Screens.nextName(Screens.startApp()));
		assertEquals("登录者", UrlConnect.getMember().getUserName());
	}

	@Test
	public void smsCodeLoginRefusesAWrongCodeOffersANewOneOnTimeoutAndOpensMain() throws Exception {
		Screens.registerMember(mobile, "短信");
		RegisterOrLoginActivity activity = openLogin();
		AlertDialog codeDialog = askForCode(activity);
		// A code the server did not send; three steps let the check answer.
		Screens.answer(codeDialog, R.input_smscode.code_et, "0000");
		Screens.run(3);
		assertEquals("验证码输入有误", ShadowToast.getTextOfLatestToast());

		codeDialog = askForCode(activity);
		TextView countdown = (TextView) codeDialog.findViewById(R.input_smscode.code_timedown_tv);
		// The countdown starts from 120 s, so its text begins with the prefix and a 1.
		assertTrue(countdown.getText().toString().startsWith("请在  1"));
		// lets the 120 s countdown run out at its next tick
		ReflectionHelpers.setField(activity, "totallong", 0);
		// The timeout dialog replaces the code dialog, which must be closed by then.
		AlertDialog timeout = Screens.waitForDialog(codeDialog);
		assertEquals("验证码输入超时", shadowOf(timeout).getMessage().toString());
		assertFalse(codeDialog.isShowing());
		// Its positive button requests a new code and shows a new code dialog.
		timeout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		codeDialog = Screens.waitForDialog(timeout);

		// the code the SMS brings: the server's reply that the screen keeps
		Screens.answer(codeDialog, R.input_smscode.code_et, (String) ReflectionHelpers.getField(activity, "vericode"));
		assertEquals(MainActivity.class.getName(), Screens.nextName(activity));
		// SMS login keeps the mobile under its own key and also turns on autoLogin.
		assertEquals(mobile, prefs().getString("LoginByCodeMobile", ""));
		assertTrue(prefs().getBoolean("autoLogin", false));
		assertEquals("短信", UrlConnect.getMember().getUserName());
		// the current member the app reads back after a restart (UrlConnect.getMember)
		assertEquals(UrlConnect.getMember().getId(), prefs().getInt("memberId", 0));
	}

	@Test
	public void aScreenGoneDuringTheCodeCountdownShowsNoTimeoutLater() throws Exception {
		Screens.registerMember(mobile, "短信");
		ActivityController<RegisterOrLoginActivity> screen = Robolectric.buildActivity(RegisterOrLoginActivity.class,
				new Intent().putExtra("action", "login")).setup();
		// Two steps, as Screens.open takes, so the login screen settles before the code is asked
		// for.
		Screens.run(2);
		AlertDialog codeDialog = askForCode(screen.get());
		// e.g. the phone is turned: the screen is destroyed and made anew
		screen.pause().stop().destroy();
		// Set only after destroy: a countdown still running would reach its timeout within the 40
		// steps, 2 s of the app's clock.
		ReflectionHelpers.setField(screen.get(), "totallong", 0);
		Screens.run(40);
		// Still the code dialog as the latest, so no timeout dialog was shown.
		assertSame(codeDialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** "忘记密码": types the mobile in the forgetpwd dialog; returns the code dialog that follows. */
	private AlertDialog askForCode(RegisterOrLoginActivity activity) {
		// Tapping the forgot-password link opens the dialog that asks for the mobile.
		click(activity, R.login.login_forgetpwd_ll);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		Screens.answer(ask, R.forgetpwd.forgetpwd_mobile_et, mobile);
		AlertDialog codeDialog = Screens.waitForDialog(ask);
		// The label names the mobile the code was sent to, after four spaces.
		assertEquals("验证码已发送至    " + mobile,
				((TextView) codeDialog.findViewById(R.input_smscode.receiverorinfo_tv)).getText().toString());
		// Three steps so the countdown has begun before the caller reads or answers the dialog.
		Screens.run(3);
		return codeDialog;
	}
}
