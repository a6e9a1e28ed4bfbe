/*
 * Sets up the world of the create-event tests. Members are registered and logged in through
 * UrlConnect with one shared password, and the device gets a GPS fix and a geocoder answer. A
 * content provider serves a given phone book under the contacts authority, and map views get
 * synthetic taps. openLinkers and submit drive the app's screens and wait with TestSupport.settle
 * before reading results; submit and listed then read the server's view of an event back through
 * UrlConnect. phoneBook must be called before the screen that reads contacts is opened, because
 * the provider's rows are a static field.
 */
package com.zenmedor.yaodazi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;

import com.baidu.mapapi.MapView;
import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.TestSupport;
import com.zenmedor.yaodazi.YaoDaziApplication;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.ActivityDetails;
import com.zenmedor.yaodazi.entity.form.ActivityDetailsForm;
import com.zenmedor.yaodazi.entity.form.GetActivityListByCategoryForm;
import com.zenmedor.yaodazi.entity.form.LoginForm;
import com.zenmedor.yaodazi.entity.form.RegisterForm;

/**
 * Helpers of the create-event tests.
 */
public class Fixtures {

	static String newMobile() {
		// Math.random() stays below 1, so the sum ranges from 100000000 to 999999998: always nine
		// digits, giving eleven in all, starting with 13.
		return "13" + (100000000 + (int) (Math.random() * 899999999));
	}

	static String register(String userName) throws MobileError {
		return register(userName, newMobile());
	}

	/**
	 * The member that register returns is dropped; only the mobile is handed back for a later
	 * login.
	 */
	static String register(String userName, String mobile) throws MobileError {
		RegisterForm form = new RegisterForm();
		form.setMobile(mobile);
		// login uses the same password, so both must change together.
		form.setPassWord("abcd12");
		form.setUserName(userName);
		UrlConnect.register(form);
		return mobile;
	}

	static void login(String mobile) throws MobileError {
		LoginForm form = new LoginForm();
		form.setMobile(mobile);
		form.setPassWord("abcd12");
		UrlConnect.login(form);
	}

	/** The fix (39.915, 116.404); the geocoder answers 天安门 (东长安街) and 故宫 (景山前街4号), 北京市 东城区. */
	static void locate() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.915);
		fix.setLongitude(116.404);
		YaoDaziApplication app = (YaoDaziApplication) RuntimeEnvironment.getApplication();
		// The shadow location manager returns this fix as the GPS provider's last known location.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		ArrayList<Address> places = new ArrayList<Address>();
		places.add(place("天安门", "东长安街", 39.9087, 116.3975));
		places.add(place("故宫", "景山前街4号", 39.9163, 116.3972));
		// The geocoder of the application's map manager is given these two places to answer
		// reverse lookups with.
		shadowOf(app.mBMapMan.getGeocoder()).setFromLocation(places);
	}

	private static Address place(String name, String street, double lat, double lon) {
		Address a = new Address(Locale.CHINA);
		a.setFeatureName(name);
		a.setAddressLine(0, street);
		a.setAdminArea("北京市");
		a.setLocality("北京市");
		a.setSubLocality("东城区");
		a.setLatitude(lat);
		a.setLongitude(lon);
		return a;
	}

	static void tap(MapView mapView, Point p) {
		touch(mapView, MotionEvent.ACTION_DOWN, p);
		touch(mapView, MotionEvent.ACTION_UP, p);
		// The 100 ms of looper time runs tap handling that the map view posts for later.
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
	}

	static void touch(MapView mapView, int action, Point p) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now. The event is recycled after dispatch, so the view
		// must not keep it.
		MotionEvent event = MotionEvent.obtain(now, now, action, p.x, p.y, 0);
		mapView.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Serves the phone rows (name, number) as the phone's contacts. */
	static void phoneBook(String[][] contacts) {
		// rows is static because Robolectric creates the provider instance, and it must be set
		// before registering.
		PhoneContacts.rows = contacts;
		// Registering under the authority of Phone.CONTENT_URI routes contact-phone queries to
		// PhoneContacts.
		Robolectric.setupContentProvider(PhoneContacts.class, Phone.CONTENT_URI.getAuthority());
	}

	/** Opens AddLinkerActivity as DetailsActivity does and lets it load its list. */
	static AddLinkerActivity openLinkers() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddLinkerActivity.class);
		// A fixed id of 1 and empty names are given as extras.
		intent.putExtra("activityId", 1).putExtra("realName", "").putExtra("activityName", "");
		AddLinkerActivity linkers = Robolectric.buildActivity(AddLinkerActivity.class, intent).setup().get();
		TestSupport.settle();
		return linkers;
	}

	/** Submits the form; expects DetailsActivity of the new event (with startOrFind); reads the event back. */
	static ActivityDetails submit(AddActivity add, String startOrFind) throws MobileError {
		add.findViewById(R.addActivity.addActivityBtn).performClick();
		// settle lets the submit reply arrive before the started screen is read.
		TestSupport.settle();
		Intent next = shadowOf(add).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(startOrFind, next.getStringExtra("startOrFind"));
		assertTrue(add.isFinishing());
		ActivityDetailsForm form = new ActivityDetailsForm();
		// The id is -1 when the extra is missing.
		form.setActivityId(next.getIntExtra("activityId", -1));
		form.setMemberId(UrlConnect.getMember().getId());
		return UrlConnect.getActivityById(form);
	}

	static boolean listed(String city, int categoryId, int activityId) throws MobileError {
		GetActivityListByCategoryForm form = new GetActivityListByCategoryForm();
		form.setCity(city);
		form.setCategoryId(categoryId);
		// Only the first page of ten is searched, so an event beyond it counts as not listed.
		form.setPageNum(0);
		form.setListPage(10);
		for (ActivityDetails details : UrlConnect.getActivityListByCategory(form)) {
			if (details.getActivityId() == activityId) {
				return true;
			}
		}
		return false;
	}

	/** Test stand-in for the phone's contacts provider: the phone rows a test gives. */
	public static class PhoneContacts extends ContentProvider {

		/**
		 * The rows to serve, each a name and a number; phoneBook sets them.
		 */
		static String[][] rows;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Every query returns all rows in the given order; projection, selection and sort
			// order are not looked at.
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, "sort_key", Phone.CONTACT_ID, "version" });
			for (int i = 0; i < rows.length; i++) {
				// The sort key copies the name, contact ids count from 1, and version is always 1:
				// rows {{"A","1"},{"B","2"}} give ids 1 and 2.
				cursor.addRow(new Object[] { rows[i][0], rows[i][1], rows[i][0], Integer.valueOf(i + 1), Integer.valueOf(1) });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes change nothing: insert gives null, and delete and update report zero rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
