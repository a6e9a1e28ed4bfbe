/*
 * Builds AddActivity in three ways: with no extras, with the "startOrFind" extra, and with a map
 * place given as address, Lat, Lon and city. It fills in the fields, then steps by hand through
 * the date dialog, the place picker and the gallery-to-preview chain. At each step it takes the
 * intent AddActivity started and feeds that screen's result back with receiveResult. Events are
 * submitted through Fixtures, and the saved details and listing are checked. A fourth test covers
 * an empty description and a server refusal. setUp resets the environment and logs in a newly
 * registered member.
 */
package com.zenmedor.yaodazi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.TestSupport;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.ActivityDetails;
import com.zenmedor.yaodazi.entity.Member;
import com.zenmedor.yaodazi.widget.MyMapView;

/**
 * J13: events created from the main screen, StartOrFindActivity and the map, with times, place and
 * cover chosen on the app's screens, open in DetailsActivity and are listed (friends: FriendsActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class AddActivityTest {

	@Before
	public void setUp() throws MobileError {
		TestSupport.reset();
		Fixtures.login(Fixtures.register("小张"));
	}

	@Test
	public void fromTheMainScreenWithTimePlaceAndCover() throws Exception {
		// A known location is set before the picker opens, since the picker's centre tap below is
		// taken to be my location.
		Fixtures.locate();
		AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().visible().get();
		fill(add, "周末爬山", "一起去香山");
		// This radio is what the saved details later report as category 2.
		add.findViewById(R.addActivity.sportRadio).performClick();

		// begins tomorrow at 9:00; the end moves to an hour later
		Calendar day = Calendar.getInstance();
		// Calendar rolls the day over into the next month or year when needed.
		day.add(Calendar.DAY_OF_MONTH, 1);
		add.findViewById(R.addActivity.startTime_tx).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		TimePicker time = (TimePicker) dialog.findViewById(R.id.timePicker1);
		time.setHour(9);
		time.setMinute(0);
		// OK on the dialog sets the start, and the end text then reads one hour later, 10:00.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.settle();
		assertTrue(text(add, R.addActivity.endTime_tx).endsWith("10:00"));

		// the place: my location on the picker
		add.findViewById(R.addActivity.mapImg).performClick();
		// The picker intent that AddActivity started is used to build a real AddActivityMap.
		Intent toMap = shadowOf(add).getNextStartedActivity();
		AddActivityMap map = Robolectric.buildActivity(AddActivityMap.class, toMap).setup().visible().get();
		TestSupport.settle();
		MyMapView mapView = (MyMapView) map.findViewById(R.addActivityMap.myMapView);
		// The tap lands on the centre of the map view, where my location is shown.
		Fixtures.tap(mapView, new Point(mapView.getWidth() / 2, mapView.getHeight() / 2));
		TestSupport.settle();
		map.addActivityView.performClick();
		// The picker's result code and intent are fed back to AddActivity, which then shows the
		// street name.
		shadowOf(add).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertEquals("东长安街", text(add, R.addActivity.currPositionName_Tx));

		// the cover: a gallery picture, previewed, then uploaded
		add.findViewById(R.addActivity.activityPicImg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.camera.sdpicBtn).performClick();
		Intent toGallery = shadowOf(add).getNextStartedActivity();
		File picture = new File(add.getCacheDir(), "picture.jpg");
		// A 600x400 JPEG at quality 90 stands in as the picture picked from the gallery.
		Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(picture));
		shadowOf(add).receiveResult(toGallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The gallery result makes AddActivity start PicPreViewer with the picture.
		Intent toPreview = shadowOf(add).getNextStartedActivity();
		PicPreViewer preview = Robolectric.buildActivity(PicPreViewer.class, toPreview).setup().get();
		preview.findViewById(R.pic_preview.okbtn).performClick();
		shadowOf(add).receiveResult(toPreview, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		// This lets the cover upload answer before the form is submitted.
		TestSupport.settle();

		ActivityDetails details = Fixtures.submit(add, null);
		assertEquals("周末爬山", details.getActivityName());
		assertEquals(2, details.getCategoryId());
		// The message argument shows the actual begin date if the check fails.
		assertTrue(details.getBeginDate(), details.getBeginDate().contains(" 09:00:"));
		// 39.915 is the latitude of the centre tap on the picker.
		assertEquals(39.915, details.getBaiduLat(), 1e-6);
		assertTrue(details.getLogoImage(), details.getLogoImage().contains("/upload/img"));
		// The event must be listed for its city under the sport category 2.
		assertTrue(Fixtures.listed("北京市", 2, details.getActivityId()));
	}

	@Test
	public void fromStartOrFindDetailsAndBackLeadToTheMainScreen() throws MobileError {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddActivity.class);
		intent.putExtra("startOrFind", "startOrFind");
		AddActivity add = Robolectric.buildActivity(AddActivity.class, intent).setup().get();
		fill(add, "找人打球", "篮球三缺一");
		Fixtures.submit(add, "startOrFind");

		// A second screen with the same extra is left by its back button instead of being
		// submitted.
		add = Robolectric.buildActivity(AddActivity.class, intent).setup().get();
		add.findViewById(R.id.backBtn).performClick();
		Intent next = shadowOf(add).getNextStartedActivity();
		// Going back leads to MainActivity, and the startOrFind extra is passed on.
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("startOrFind", next.getStringExtra("startOrFind"));
	}

	@Test
	public void fromTheMapWithItsPlace() throws MobileError {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddActivity.class);
		intent.putExtra("address", "东城区 景山前街4号 故宫");
		intent.putExtra("Lat", 39.9163);
		intent.putExtra("Lon", 116.3972);
		intent.putExtra("city", "北京市");
		AddActivity add = Robolectric.buildActivity(AddActivity.class, intent).setup().get();
		assertEquals("东城区 景山前街4号 故宫", text(add, R.addActivity.currPositionName_Tx));
		fill(add, "故宫一日游", "看展");
		ActivityDetails details = Fixtures.submit(add, null);
		assertEquals(39.9163, details.getBaiduLat(), 1e-6);
		// No category radio was clicked, so the event is listed under category 1.
		assertTrue(Fixtures.listed("北京市", 1, details.getActivityId()));
	}

	@Test
	public void refusalsAndServerErrorsAreShown() {
		AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
		// An empty description is refused with a toast.
		fill(add, "周末爬山", "");
		add.findViewById(R.addActivity.addActivityBtn).performClick();
		assertEquals("活动介绍不能为空!", ShadowToast.getTextOfLatestToast());
		fill(add, "周末爬山", "一起去香山");
		Member gone = new Member();
		// The server does not know id 999999, so its error text is toasted and no screen is
		// started.
		gone.setId(999999);
		UrlConnect.setMember(gone);
		add.findViewById(R.addActivity.addActivityBtn).performClick();
		TestSupport.settle();
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(add).getNextStartedActivity());
	}

	private static void fill(AddActivity add, String name, String description) {
		((EditText) add.findViewById(R.addActivity.activity_name_et)).setText(name);
		((EditText) add.findViewById(R.addActivity.description_et)).setText(description);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
