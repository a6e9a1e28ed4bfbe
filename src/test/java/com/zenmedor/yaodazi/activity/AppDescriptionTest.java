package com.zenmedor.yaodazi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.widget.PageView;
import com.zenmedor.yaodazi.widget.ScrollLayout;

/** J2: the five guide pages, swiped through, and the way on to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AppDescriptionTest {

	@Before
	public void setUp() {
		Screens.reset();
	}

	@Test
	public void swipingPastTheLastGuidePageOpensTheLoginScreen() {
		// as SplashActivity starts it on the first run
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDescription.class);
		AppDescription intro = Robolectric.buildActivity(AppDescription.class, intent).setup().get();
		Screens.run(2);
		ScrollLayout pages = (ScrollLayout) ((ViewGroup) intro.findViewById(R.appdescription.body)).getChildAt(0);
		PageView dots = (PageView) ((ViewGroup) intro.findViewById(R.appdescription.pointLy)).getChildAt(0);
		assertEquals(5, pages.getChildCount());

		for (int page = 1; page <= 4; page++) {
			swipeLeft(intro);
			assertEquals(page, pages.getCurScreen());
			assertEquals(page, dots.getCurscreen());
			assertNull(shadowOf(intro).getNextStartedActivity());
		}
		swipeLeft(intro);
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(RegisterOrLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	/** A quick finger stroke from right to left across the middle of the screen. */
	private static void swipeLeft(AppDescription activity) {
		int width = activity.getWindow().getDecorView().getWidth();
		long down = SystemClock.uptimeMillis();
		float y = 200;
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width * 0.8f, y, 0));
		for (int i = 1; i <= 5; i++) {
			float x = width * 0.8f - i * width * 0.12f;
			activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, width * 0.2f, y, 0));
		Screens.run(20);
	}
}
