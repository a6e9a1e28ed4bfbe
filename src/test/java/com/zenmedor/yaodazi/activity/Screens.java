package com.zenmedor.yaodazi.activity;

import static org.robolectric.Shadows.shadowOf;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.Member;
import com.zenmedor.yaodazi.entity.form.LoginForm;
import com.zenmedor.yaodazi.entity.form.RegisterForm;

/**
 * Runs the screens and does the user's part. The swinging logo animates forever, so frames wait
 * for the clock (paused Choreographer), which moves on in steps while worker threads answer.
 */
class Screens {

	static final String PWD = "pass1234";
	private static final Random RANDOM = new Random();

	/** One step: 50 ms of the app's clock, 20 ms of real time for its worker threads. */
	static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void run(int steps) {
		for (int i = 0; i < steps; i++) {
			step();
		}
	}

	/** The next screen the activity starts (within 150 steps), or null. */
	static Intent nextScreen(Activity activity) {
		for (int i = 0; i < 150; i++) {
			step();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		return null;
	}

	static String nextName(Activity activity) {
		return nextScreen(activity).getComponent().getClassName();
	}

	static SplashActivity startApp() {
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	/** Starts a screen from the intent its caller sends (null: no extras). */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}
		if (intent.getComponent() == null) {
			intent.setClass(RuntimeEnvironment.getApplication(), type);
		}
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		run(2);
		return activity;
	}

	static String newMobile() {
		return "13" + (100000000 + RANDOM.nextInt(900000000));
	}

	static void registerMember(String mobile, String name) throws Exception {
		RegisterForm form = new RegisterForm();
		form.setMobile(mobile);
		form.setPassWord(PWD);
		form.setUserName(name);
		UrlConnect.register(form);
		UrlConnect.member = null;
	}

	/** Logs in through the app's own call: what the server holds of the member. */
	static Member login(String mobile) throws Exception {
		LoginForm form = new LoginForm();
		form.setMobile(mobile);
		form.setPassWord(PWD);
		return UrlConnect.login(form);
	}

	static void type(Activity activity, int id, String text) {
		EditText field = (EditText) activity.findViewById(id);
		field.requestFocus();
		field.setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		step();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int page(Activity activity, int pagerId) {
		return ((ViewPager) activity.findViewById(pagerId)).getCurrentItem();
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("YAODAZI_Preferences", 0);
	}

	static String waitForToast() {
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			step();
		}
		step();
		return ShadowToast.getTextOfLatestToast();
	}

	static void answer(AlertDialog dialog, int field, String text) {
		((EditText) dialog.findViewById(field)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The next dialog shown after the given one. */
	static AlertDialog waitForDialog(AlertDialog before) {
		for (int i = 0; i < 100; i++) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog != before && dialog.isShowing()) {
				return dialog;
			}
			step();
		}
		throw new AssertionError("no dialog");
	}
}
