/*
 * Opens the guide screen AppDescription through Screens and drives its ScrollLayout pages and
 * PageView dots with synthetic swipes. The first test checks that pages and dots move together and
 * that swiping past the last page opens the login screen and finishes the guide. The second test
 * builds a PageView from an empty attribute set and checks that it measures like the guide's own
 * dots and draws.
 */
package com.zenmedor.yaodazi.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.TestSupport;
import com.zenmedor.yaodazi.widget.PageView;
import com.zenmedor.yaodazi.widget.ScrollLayout;

/** J2: the five guide pages, swiped through, and the way on to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AppDescriptionTest {

	@Test
	public void swipingPastTheLastGuidePageOpensTheLoginScreen() {
		TestSupport.reset();
		AppDescription intro = Screens.open(AppDescription.class, null);
		ScrollLayout pages = (ScrollLayout) ((ViewGroup) intro.findViewById(R.appdescription.body)).getChildAt(0);
		PageView dots = (PageView) ((ViewGroup) intro.findViewById(R.appdescription.pointLy)).getChildAt(0);
		// Four swipes reach pages 1 to 4, and the dots follow each time without starting any
		// screen.
		assertEquals(5, pages.getChildCount());
		for (int page = 1; page <= 4; page++) {
			swipeLeft(intro);
			assertEquals(page, pages.getCurScreen());
			assertEquals(page, dots.getCurscreen());
			assertNull(shadowOf(intro).getNextStartedActivity());
		}
		// The fifth swipe, past the last page, opens RegisterOrLoginActivity and finishes the
		// guide.
		swipeLeft(intro);
		assertEquals(RegisterOrLoginActivity.class.getName(),
				shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void pageDotsFromALayoutMeasureAndDrawAsTheIntroOnes() {
		TestSupport.reset();
		AppDescription intro = Screens.open(AppDescription.class, null);
		PageView shown = (PageView) ((ViewGroup) intro.findViewById(R.appdescription.pointLy)).getChildAt(0);
		PageView inflated = new PageView(intro, Robolectric.buildAttributeSet().build());
		inflated.setcount(5);
		// AT_MOST 1000 lets the view pick its own size up to 1000 px.
		int spec = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST);
		inflated.measure(spec, spec);
		assertTrue(shown.getMeasuredHeight() > 0);
		assertEquals(shown.getMeasuredHeight(), inflated.getMeasuredHeight());
		// The width is three times the height for each of the 5 dots, so a 10 px tall view
		// measures 150 px wide.
		assertEquals(shown.getMeasuredHeight() * 3 * 5, inflated.getMeasuredWidth());
		inflated.layout(0, 0, inflated.getMeasuredWidth(), inflated.getMeasuredHeight());
		// Drawing onto a 1000x100 bitmap must run without throwing.
		inflated.draw(new Canvas(Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888)));
	}

	/** A quick finger stroke from right to left across the screen. */
	private static void swipeLeft(AppDescription activity) {
		float width = activity.getWindow().getDecorView().getWidth();
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width * 0.8f, 200, 0));
		for (int i = 1; i <= 5; i++) {
			// x moves from 0.8 to 0.2 of the width in steps of 0.12, 10 ms apart. On a 480 px
			// screen that is 384, 326, 269, 211, 154 and 96 px.
			float x = width * (0.8f - i * 0.12f);
			activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, 200, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, width * 0.2f, 200, 0));
		Screens.run(20);
	}
}
