/*
 * Robolectric tests edit an existing event as its creator. Each test makes an event on the test
 * server, opens its details screen, and taps the creator's edit entry to get the form intent. It
 * then builds UpdateActivity from that intent. After submitting, a test waits until the form
 * finishes, passes the form's result intent back to the details screen, and checks both that
 * screen and the server copy. member, event, login, open, join, fetch, text, waitText, frames,
 * waitFor and HOUR come through the static import of DetailsActivityTest.
 */
package com.zenmedor.yaodazi.activity;

import static com.zenmedor.yaodazi.activity.DetailsActivityTest.*;
import static com.zenmedor.yaodazi.R.updateActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.widget.*;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.TestSupport;
import com.zenmedor.yaodazi.entity.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

	@Before
	public void setUp() {
		// The server and stored state are reset, so each test's events and members start fresh.
		TestSupport.reset();
	}

	@Test
	public void theCreatorChangesTimesTypeTextContactAndPlace() throws Exception {
		Member creator = member("阿强");
		// Rounding down to a whole minute drops seconds and milliseconds. For example,
		// 10:15:42.500 becomes 10:15:00.000 the next day, so the saved "HH:mm:ss" strings match
		// the Dates built below.
		long begin = System.currentTimeMillis() / 60000 * 60000 + 24 * HOUR;
		int id = event(creator, "周末爬山", new Date(begin));
		login(creator);
		ActivityController<DetailsActivity> shown = open(id);
		DetailsActivity details = shown.get();
		Intent toEdit = editIntent(details);
		UpdateActivity edit = Robolectric.buildActivity(UpdateActivity.class, toEdit).setup().get();

		// two days later: the end moves along to an hour after the new start
		edit.findViewById(startTime_tx).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		Calendar later = Calendar.getInstance();
		later.setTimeInMillis(begin + 48 * HOUR);
		((DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// frames lets the UI work posted by the dialog's button run before the next tap.
		frames();
		// Picking private makes the saved type 1, as checked at the end.
		edit.findViewById(R.addActivity.privateRadio).performClick();
		((EditText) edit.findViewById(description_tx)).setText("改去香山");
		((EditText) edit.findViewById(contact_et)).setText("13912345678");

		edit.findViewById(R.addActivity.mapImg).performClick();
		Intent toMap = shadowOf(edit).getNextStartedActivity();
		assertEquals(AddActivityMap.class.getName(), toMap.getComponent().getClassName());
		// "from" 1 tells the map that it was opened from the edit form.
		assertEquals(1, toMap.getIntExtra("from", 0));
		shadowOf(edit).receiveResult(toMap, Activity.RESULT_OK, new Intent().putExtra("lat", 39.99)
				.putExtra("lon", 116.27).putExtra("address", "海淀区 颐和园").putExtra("city", "北京市"));

		edit.findViewById(submitBtn).performClick();
		final Activity sent = edit;
		// Submitting goes to the server, so the test waits until the form finishes before it reads
		// the result.
		waitFor(new Check() {
			public boolean done() {
				return sent.isFinishing();
			}
		});
		assertTrue(edit.isFinishing());
		// The edit's result intent is handed back to the details screen under the intent that
		// started the edit.
		shadowOf(details).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		assertEquals("改去香山", text(details, R.activitydetails.detailDescription_tx));
		// Pausing and resuming the details screen is followed by a wait for the new place name to
		// appear.
		shown.pause().resume();
		waitText(details, R.activitydetails.positionName_tx, "海淀区 颐和园");

		ActivityDetails saved = fetch(creator, id);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertEquals(1, saved.getType());
		assertEquals(format.format(new Date(begin + 48 * HOUR)), saved.getBeginDate());
		// The end time moved along with the start and stays an hour after it, at begin plus 49
		// hours.
		assertEquals(format.format(new Date(begin + 49 * HOUR)), saved.getEndDate());
		assertEquals("13912345678", saved.getCreatorContact());
		assertEquals(39.99, saved.getBaiduLat(), 1e-9);
	}

	@Test
	public void privateIsRefusedOnceSomeoneJoinedAndAnEmptyDescriptionIsNotSent() throws Exception {
		Member creator = member("阿强");
		int id = event(creator, "夜跑", null);
		// A second member joins first, so the event can no longer be made private.
		join(member("小美"), id);
		login(creator);
		UpdateActivity edit = Robolectric.buildActivity(UpdateActivity.class, editIntent(open(id).get())).setup().get();
		edit.findViewById(R.addActivity.privateRadio).performClick();
		assertEquals("已有搭友参加活动, 不能修改活动人物!", ShadowToast.getTextOfLatestToast());
		// After the refusal toast, the public choice stays checked.
		assertTrue(((RadioButton) edit.findViewById(R.addActivity.publicRadio)).isChecked());
		((EditText) edit.findViewById(description_tx)).setText("");
		edit.findViewById(submitBtn).performClick();
		assertEquals("活动介绍不能为空!", ShadowToast.getTextOfLatestToast());
		// The empty description is stopped by a toast before anything is sent, so the form stays
		// open.
		assertFalse(edit.isFinishing());
	}

	@Test
	public void theNewPlaceIsHandedBackToTheDetailsScreen() throws Exception {
		Member creator = member("阿强");
		int id = event(creator, "夜跑", null);
		login(creator);
		DetailsActivity details = open(id).get();
		Intent toEdit = editIntent(details);
		final UpdateActivity edit = Robolectric.buildActivity(UpdateActivity.class, toEdit).setup().get();
		edit.findViewById(R.addActivity.mapImg).performClick();
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
				.putExtra("lat", 39.99).putExtra("lon", 116.27).putExtra("address", "海淀区 颐和园").putExtra("city", "北京市"));
		edit.findViewById(submitBtn).performClick();
		waitFor(new Check() {
			public boolean done() {
				return edit.isFinishing();
			}
		});
		// The result intent carries the edited ActivityDetails parcel, including the picked city
		// and coordinates.
		ActivityDetails back = shadowOf(edit).getResultIntent().getParcelableExtra("ActivityDetails");
		// The three values are compared as one string built from the city and the doubles' text,
		// so a mismatch shows all of them at once.
		assertEquals("北京市 39.99 116.27", back.getCity() + " " + back.getBaiduLat() + " " + back.getBaiduLon());
		shadowOf(details).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		assertEquals("海淀区 颐和园", text(details, R.activitydetails.positionName_tx));
		details.findViewById(R.activitydetails.positionNameLy).performClick();
		// Tapping the place on the details screen opens the map with the new latitude.
		assertEquals(39.99, shadowOf(details).getNextStartedActivity().getDoubleExtra("lat", 0), 1e-9);
	}

	/** Taps the creator's "修改活动": the form it starts. */
	private static Intent editIntent(DetailsActivity details) {
		((LinearLayout) details.findViewById(R.id.navRightLy)).getChildAt(0).performClick();
		// The edit form's intent is the activity the tap started.
		return shadowOf(details).getNextStartedActivity();
	}
}
