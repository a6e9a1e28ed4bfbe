package com.zenmedor.yaodazi;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmedor.yaodazi.activity.SplashActivity;

/**
 * The start example (README): does the host's part for the app under Robolectric. It starts the
 * server stand-in, launches SplashActivity as the launcher would, lets the app run and prints each
 * screen it reaches; then starts the app a second time.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void run() {
		TestSupport.reset();
		System.out.println("server stand-in at " + TestSupport.server().getBaseUrl());
		for (int start = 1; start <= 2; start++) {
			System.out.println("== start " + start);
			Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
			show(activity);
			for (int i = 0; i < 60; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					break;
				}
			}
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				show(Robolectric.buildActivity(loadClass(next), next).setup().get());
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> loadClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private static void show(Activity activity) {
		// frames wait for the clock: a pager attaches its pages on the next one
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		StringBuilder sb = new StringBuilder();
		texts(activity.getWindow().getDecorView(), sb);
		System.out.println("screen " + activity.getClass().getSimpleName() + ": " + sb.toString().trim());
	}

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(" [").append(((TextView) view).getText()).append("]");
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			sb.append(" [picture]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
