package com.zenmedor.yaodazi.activity;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.TestSupport;

/** J6: after sign-up, the two drawers lead to starting an event or finding one. */
@RunWith(RobolectricTestRunner.class)
public class StartOrFindActivityTest {

	/** Taps a drawer's handle; the other drawer (the screen renumbers both) slides away. */
	private static Intent open(int handle, int otherHandle) {
		StartOrFindActivity activity = Screens.open(StartOrFindActivity.class, null);
		activity.findViewById(handle).performClick();
		assertEquals(View.GONE, ((View) activity.findViewById(otherHandle).getParent()).getVisibility());
		Intent next = Screens.nextScreen(activity);
		assertTrue(activity.isFinishing());
		assertEquals("startOrFind", next.getStringExtra("startOrFind"));
		return next;
	}

	@Test
	public void leftDrawerStartsAnEventAndRightDrawerFindsOne() {
		TestSupport.reset();
		Intent next = open(R.start_or_find.panelHandle_ll, R.start_or_find.panelHandle_right_ll);
		assertEquals(AddActivity.class.getName(), next.getComponent().getClassName());
		next = open(R.start_or_find.panelHandle_right_ll, R.start_or_find.panelHandle_ll);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
