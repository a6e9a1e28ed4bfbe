package com.zenmedor.yaodazi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.base.database.DataBaseManager;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.Member;
import com.zenmedor.yaodazi.entity.form.RegisterForm;

/** J3 register, J4 log in with a password, J5 log in with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class RegisterOrLoginActivityTest {

	private static final Random RANDOM = new Random();

	@Before
	public void setUp() {
		Screens.reset();
	}

	static String newMobile() {
		return "13" + (100000000 + RANDOM.nextInt(900000000));
	}

	/** Registers a member through the app's own server call. */
	static void registerMember(String mobile, String pwd, String name) throws Exception {
		RegisterForm form = new RegisterForm();
		form.setMobile(mobile);
		form.setPassWord(pwd);
		form.setUserName(name);
		UrlConnect.register(form);
		UrlConnect.member = null;
	}

	static RegisterOrLoginActivity open(String action) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterOrLoginActivity.class);
		if (action != null) {
			intent.putExtra("action", action);
		}
		RegisterOrLoginActivity activity = Robolectric.buildActivity(RegisterOrLoginActivity.class, intent)
				.setup().get();
		Screens.run(2);
		return activity;
	}

	static void type(View activity, int id, String text) {
		EditText field = (EditText) activity.findViewById(id);
		field.requestFocus();
		field.setText(text);
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		Screens.step();
	}

	static View root(RegisterOrLoginActivity activity) {
		return activity.getWindow().getDecorView();
	}

	static boolean shown(View root, int id) {
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static String waitForToast() {
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Screens.step();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	static AlertDialog waitForDialog(AlertDialog before) {
		for (int i = 0; i < 100; i++) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog != before && dialog.isShowing()) {
				return dialog;
			}
			Screens.step();
		}
		throw new AssertionError("no dialog");
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("YAODAZI_Preferences", 0);
	}

	@Test
	public void registerOpensStartOrFindAndATakenMobileIsRefused() {
		String mobile = newMobile();
		RegisterOrLoginActivity activity = open(null);
		View root = root(activity);
		click(root, R.reOrLogin.goRegister_Btn);
		assertEquals(2, ((ViewPager) root.findViewById(R.regOrLogin.pager)).getCurrentItem());
		type(root, R.newregister.register_mobile_et, mobile);
		type(root, R.newregister.register_pwd_et, "abc123");
		assertTrue(shown(root, R.newregister.register_mobile_correct));
		type(root, R.newregister.register_nickname_et, "搭子ab");
		assertTrue(shown(root, R.newregister.register_pwd_correct));
		assertEquals("6", ((TextView) root.findViewById(R.newregister.register_nickNameNum_Tx)).getText().toString());
		click(root, R.newregister.register_go_now);

		Intent next = Screens.nextScreen(activity);
		assertEquals(StartOrFindActivity.class.getName(), next.getComponent().getClassName());
		int memberId = prefs().getInt("memberId", 0);
		assertTrue(memberId > 0);
		Member saved = new DataBaseManager(activity).getMember(memberId);
		assertEquals("搭子ab", saved.getUserName());

		RegisterOrLoginActivity again = open(null);
		root = root(again);
		click(root, R.reOrLogin.goRegister_Btn);
		type(root, R.newregister.register_mobile_et, mobile);
		type(root, R.newregister.register_pwd_et, "abc123");
		type(root, R.newregister.register_nickname_et, "another");
		click(root, R.newregister.register_go_now);
		assertEquals("该手机号已注册", waitForToast());
		Screens.step();
		assertNull(shadowOf(again).getNextStartedActivity());
		assertTrue(shown(root, R.newregister.register_go_now));
	}

	@Test
	public void registerMarksBadFieldsAndSendsNothing() {
		RegisterOrLoginActivity activity = open(null);
		View root = root(activity);
		click(root, R.reOrLogin.goRegister_Btn);
		type(root, R.newregister.register_mobile_et, "12345678901");
		type(root, R.newregister.register_pwd_et, "ab");
		assertTrue(shown(root, R.newregister.register_mobile_error));
		type(root, R.newregister.register_nickname_et, "一二三四五六七");
		assertTrue(shown(root, R.newregister.register_pwd_error));
		TextView counter = (TextView) root.findViewById(R.newregister.register_nickNameNum_Tx);
		assertEquals("-2", counter.getText().toString());
		assertEquals(0xFFEFAFA6, counter.getCurrentTextColor());
		click(root, R.newregister.register_go_now);
		assertEquals("手机号码不正确!", ShadowToast.getTextOfLatestToast());
		assertFalse(shown(root, R.newregister.regProgressbar));
		assertNull(Screens.nextScreen(activity));
	}

	@Test
	public void passwordLoginOpensMainAndTheNextStartSkipsTheLogin() throws Exception {
		String mobile = newMobile();
		registerMember(mobile, "pass1234", "登录者");
		RegisterOrLoginActivity activity = open("login");
		View root = root(activity);
		assertEquals(0, ((ViewPager) root.findViewById(R.regOrLogin.pager)).getCurrentItem());
		type(root, R.login.login_mobile_et, mobile);
		type(root, R.login.login_pwd_et, "pass1234");
		click(root, R.login.login_go_btn);

		Intent next = Screens.nextScreen(activity);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(prefs().getBoolean("autoLogin", false));
		assertEquals(mobile, prefs().getString("mobile", ""));
		assertEquals("pass1234", prefs().getString("pwd", ""));
		assertEquals("登录者", new DataBaseManager(activity).getMember(mobile).getUserName());

		prefs().edit().putBoolean("firstOpenApp", false).commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		next = Screens.nextScreen(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("登录者", UrlConnect.getMember().getUserName());
	}

	@Test
	public void wrongPasswordShowsTheServerMessage() throws Exception {
		String mobile = newMobile();
		registerMember(mobile, "pass1234", "x");
		RegisterOrLoginActivity activity = open("login");
		View root = root(activity);
		type(root, R.login.login_mobile_et, mobile);
		type(root, R.login.login_pwd_et, "wrong99");
		click(root, R.login.login_go_btn);
		assertEquals("手机号或密码错误", waitForToast());
		Screens.step();
		assertFalse(root.findViewById(R.login.login_mobile_et).hasFocus());
		assertTrue(shown(root, R.login.login_go_tv));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(prefs().getBoolean("autoLogin", false));
	}

	@Test
	public void smsCodeLoginOpensMain() throws Exception {
		String mobile = newMobile();
		registerMember(mobile, "pass1234", "短信");
		RegisterOrLoginActivity activity = open("login");
		AlertDialog codeDialog = askForCode(activity, mobile);
		TextView countdown = (TextView) codeDialog.findViewById(R.input_smscode.code_timedown_tv);
		assertTrue(countdown.getText().toString().startsWith("请在  1"));
		// the code the SMS brings: the server's reply that the screen keeps
		String code = ReflectionHelpers.getField(activity, "vericode");
		((EditText) codeDialog.findViewById(R.input_smscode.code_et)).setText(code);
		codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent next = Screens.nextScreen(activity);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(mobile, prefs().getString("LoginByCodeMobile", ""));
		assertTrue(prefs().getBoolean("autoLogin", false));
		assertEquals("短信", UrlConnect.getMember().getUserName());
	}

	@Test
	public void wrongSmsCodeIsRefusedAndATimeoutOffersANewCode() throws Exception {
		String mobile = newMobile();
		registerMember(mobile, "pass1234", "短信");
		RegisterOrLoginActivity activity = open("login");
		AlertDialog codeDialog = askForCode(activity, mobile);
		((EditText) codeDialog.findViewById(R.input_smscode.code_et)).setText("0000");
		codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.run(3);
		assertEquals("验证码输入有误", ShadowToast.getTextOfLatestToast());
		assertNull(Screens.nextScreen(activity));

		codeDialog = askForCode(activity, mobile);
		// lets the 120 s countdown run out at its next tick
		ReflectionHelpers.setField(activity, "totallong", 0);
		AlertDialog timeout = waitForDialog(codeDialog);
		assertEquals("验证码输入超时", shadowOf(timeout).getMessage().toString());
		assertFalse(codeDialog.isShowing());
		timeout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.step();
		AlertDialog again = waitForDialog(timeout);
		assertNotNull(again.findViewById(R.input_smscode.code_et));
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.step();
	}

	/** "忘记密码": types the mobile in the forgetpwd dialog and returns the code dialog that follows. */
	private static AlertDialog askForCode(RegisterOrLoginActivity activity, String mobile) {
		View root = root(activity);
		click(root, R.login.login_forgetpwd_ll);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.forgetpwd.forgetpwd_mobile_et)).setText(mobile);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog codeDialog = waitForDialog(ask);
		assertEquals("验证码已发送至    " + mobile,
				((TextView) codeDialog.findViewById(R.input_smscode.receiverorinfo_tv)).getText().toString());
		Screens.run(3);
		return codeDialog;
	}
}
