package com.zenmedor.yaodazi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.zenmedor.yaodazi.R;

/** J6: after sign-up, the two drawers lead to starting an event or finding one. */
@RunWith(RobolectricTestRunner.class)
public class StartOrFindActivityTest {

	@Before
	public void setUp() {
		Screens.reset();
	}

	private static StartOrFindActivity open() {
		// as RegisterOrLoginActivity starts it after registration
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartOrFindActivity.class);
		StartOrFindActivity activity = Robolectric.buildActivity(StartOrFindActivity.class, intent).setup().get();
		Screens.run(2);
		return activity;
	}

	/** The Panel around a handle (the screen renumbers the two Panels 1 and 2). */
	private static View panelOf(StartOrFindActivity activity, int handle) {
		return (View) activity.findViewById(handle).getParent();
	}

	@Test
	public void leftDrawerStartsAnEventAndRightDrawerFindsOne() {
		StartOrFindActivity activity = open();
		activity.findViewById(R.start_or_find.panelHandle_ll).performClick();
		assertEquals(View.GONE, panelOf(activity, R.start_or_find.panelHandle_right_ll).getVisibility());
		Intent next = Screens.nextScreen(activity);
		assertEquals(AddActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("startOrFind", next.getStringExtra("startOrFind"));
		assertTrue(activity.isFinishing());

		activity = open();
		activity.findViewById(R.start_or_find.panelHandle_right_ll).performClick();
		assertEquals(View.GONE, panelOf(activity, R.start_or_find.panelHandle_ll).getVisibility());
		next = Screens.nextScreen(activity);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("startOrFind", next.getStringExtra("startOrFind"));
	}

	@Test
	public void backAsksBeforeLeaving() {
		StartOrFindActivity activity = open();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出邀搭子吗?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.step();
		assertTrue(activity.isFinishing());
	}
}
