/*
 * Robolectric tests for the ActivityMap screen, run against the test server that TestSupport
 * starts. Each test registers a member or seeds geocoder results, then opens the screen with a
 * myLocation extra. It drives the screen through clicks and synthesized map touches, then checks
 * list contents, bubble texts, the map centre and the Intent the screen starts. Positions are
 * converted to pixels through the map's projection. TestSupport.settle runs after each step that
 * makes the app's worker threads reach the server, so their posted results are applied before
 * asserting.
 */
package com.zenmedor.yaodazi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.TestSupport;
import com.zenmedor.yaodazi.YaoDaziApplication;
import com.zenmedor.yaodazi.base.database.DataBaseManager;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.ActivityDetails;
import com.zenmedor.yaodazi.entity.Member;
import com.zenmedor.yaodazi.entity.form.AddActivityForm;
import com.zenmedor.yaodazi.entity.form.RegisterForm;

/**
 * J29 (events near the member on the map, details, my location, active addresses) and J30 (place
 * search with history, the "发起活动" marker and its AddActivity start). The screen is built with
 * the "myLocation" extra that MainActivity's location label puts.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityMapTest {

	/**
	 * The application under test, through which the location service and the map manager's
	 * geocoder are reached.
	 */
	private YaoDaziApplication app;

	@Before
	public void setUp() {
		// Static state in the app survives between tests, so it is cleared before each one.
		TestSupport.reset();
		app = (YaoDaziApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void nearbyEventsShowAsMarkersAndInTheListAndOpenDetails() throws Exception {
		Member member = register();
		// The far event lies about 0.17° of latitude and 0.44° of longitude from the device and is
		// expected to be left out of the nearby list.
		int near = addEvent(member, "湖边夜跑", "宁波月湖公园东门", 29.8700, 121.5460);
		int far = addEvent(member, "远处爬山", "四明山", 29.7000, 121.1000);
		Location here = deviceAt(29.8683, 121.5440);

		ActivityMap map = open(here);
		ListView list = (ListView) map.findViewById(R.activityMap.activityListView);
		assertTrue(ids(list.getAdapter()).contains(Integer.valueOf(near)));
		assertFalse(ids(list.getAdapter()).contains(Integer.valueOf(far)));

		// GeoPoint takes microdegrees: 29.8700 becomes 29870000; dy -10 taps 10 pixels above the
		// point.
		tap(map, new GeoPoint(29870000, 121546000), -10);
		View bubble = map.popView;
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertEquals("查看活动", text(bubble, R.id.map_bubbleTitle));
		assertEquals("宁波月湖公园东门", text(bubble, R.id.map_bubbleText));
		// Clicking the bubble must start DetailsActivity for the tapped event.
		bubble.performClick();
		assertDetails(map, near);

		// Second route to the same event: the list row.
		map.findViewById(R.activityMap.showActivityListBtn).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		int row = ids(list.getAdapter()).indexOf(Integer.valueOf(near));
		// The row is found by id, so the assertion does not depend on the server's order.
		list.performItemClick(null, row, row);
		assertDetails(map, near);
	}

	@Test
	public void activeAddressMovesTheMapAndReloadsWithTheDefaultDistance() throws Exception {
		Member member = register();
		int event = addEvent(member, "周末烧烤", "舟山朱家尖", 29.9000, 122.3900);
		// The device fix is installed but not passed in; the my-location button later centres on
		// it.
		deviceAt(29.8683, 121.5440);
		// MainActivity puts a null "myLocation" before its first fix: the form then keeps its
		// default distance (C-maps §6.3).
		ActivityMap map = open(null);

		map.findViewById(R.activityMap.activeAdsBtn).performClick();
		// Settling lets the active-address request return before the list is read.
		TestSupport.settle();
		ListView addresses = (ListView) map.findViewById(R.activityMap.activeAddressListView);
		assertEquals(View.VISIBLE, addresses.getVisibility());
		// The event just added is the member's only one, so exactly one address is listed.
		assertEquals(1, addresses.getAdapter().getCount());
		addresses.performItemClick(null, 0, 0);
		// Choosing the address centres the map on the event, 29.9000 as 29900000 microdegrees,
		// within the tolerance of assertCentre.
		assertCentre(map, 29900000, 122390000);
		TestSupport.settle();
		ListView list = (ListView) map.findViewById(R.activityMap.activityListView);
		assertTrue(ids(list.getAdapter()).contains(Integer.valueOf(event)));

		map.findViewById(R.activityMap.mylocationBtn).performClick();
		// The my-location button recentres on the device fix, 29.8683 as 29868300.
		assertCentre(map, 29868300, 121544000);
	}

	@Test
	public void memberWithoutEventsIsToldHeHasNoActiveAddress() throws Exception {
		register();
		ActivityMap map = open(deviceAt(29.8683, 121.5440));
		map.findViewById(R.activityMap.activeAdsBtn).performClick();
		TestSupport.settle();
		// A member with no events gets a toast instead of the address list.
		assertEquals("您还没有活跃的活动地址!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchFindsAPlaceMovesTheMapAndKeepsTheName() throws Exception {
		// The geocoder shadow returns this single place for any query.
		places(place("天一广场", "浙江省宁波市海曙区中山东路", 29.8720, 121.5560));
		ActivityMap map = open(deviceAt(29.8683, 121.5440));

		AutoCompleteTextView search = (AutoCompleteTextView) map.findViewById(R.activityMap.search_et);
		search.setText("天一");
		map.findViewById(R.activityMap.search_Btn).performClick();
		TestSupport.settle();
		ListView results = (ListView) map.findViewById(R.activityMap.searchListView);
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals(1, results.getAdapter().getCount());

		results.performItemClick(null, 0, 0);
		assertCentre(map, 29872000, 121556000);
		assertEquals("天一广场", search.getText().toString());
		// The chosen name is stored in the search history database and offered again as the first
		// suggestion for the same prefix.
		assertTrue(new DataBaseManager(map).getSearchHistory().contains("天一广场"));
		search.setText("天一");
		assertEquals("天一广场", search.getAdapter().getItem(0));
	}

	@Test
	public void longPressAndANearbyPlaceBothStartAnEventThere() throws Exception {
		places(place("鼓楼", "浙江省宁波市海曙区公园路", 29.8700, 121.5420));
		ActivityMap map = open(deviceAt(29.8683, 121.5440));
		MapView mapView = (MapView) map.findViewById(R.activityMap.myMapView);
		// Pressing 60 pixels left of and below the centre keeps the pressed point apart from the
		// device fix.
		int x = mapView.getWidth() / 2 - 60;
		int y = mapView.getHeight() / 2 + 60;
		// Converted before the touch, so the expected coordinates match what the screen reads from
		// the press.
		GeoPoint pressed = mapView.getProjection().fromPixels(x, y);

		long down = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Both events share the down time and one second of main-looper time passes between them,
		// which makes a long press.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		mapView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
				MotionEvent.ACTION_UP, x, y, 0));
		TestSupport.settle();
		ListView nearby = (ListView) map.findViewById(R.activityMap.addActivityListView);
		// A long press shows the list of nearby places.
		assertEquals(View.VISIBLE, nearby.getVisibility());

		tap(map, pressed, -10);
		assertEquals("发起活动", text(map.addActivityView, R.id.map_bubbleTitle));
		map.addActivityView.performClick();
		// The address is the geocoder's first address line and the coordinates are those of the
		// pressed point.
		assertAddActivity(map, "浙江省宁波市海曙区公园路", pressed);

		// Choosing a nearby place moves the start marker there; its address becomes the address
		// line and the place name joined by a space.
		nearby.performItemClick(null, 0, 0);
		GeoPoint poi = new GeoPoint(29870000, 121542000);
		tap(map, poi, -10);
		map.addActivityView.performClick();
		TestSupport.settle();
		assertAddActivity(map, "浙江省宁波市海曙区公园路 鼓楼", poi);
	}

	@Test
	public void tapOnMyLocationOffersToStartThereAndAPlainTapClosesIt() throws Exception {
		places(place("月湖", "浙江省宁波市海曙区偃月街", 29.8690, 121.5450));
		ActivityMap map = open(deviceAt(29.8683, 121.5440));
		GeoPoint fix = new GeoPoint(29868300, 121544000);

		// dy 0 taps exactly on the device fix.
		tap(map, fix, 0);
		assertEquals(View.VISIBLE, map.addActivityView.getVisibility());
		assertEquals("发起活动", text(map.addActivityView, R.id.map_bubbleTitle));
		// Settling lets the address lookup for the fix return before the bubble is clicked.
		TestSupport.settle();
		map.addActivityView.performClick();
		assertAddActivity(map, "浙江省宁波市海曙区偃月街", fix);

		MapView mapView = (MapView) map.findViewById(R.activityMap.myMapView);
		// A tap in the corner, away from every marker, closes the bubble.
		click(mapView, 10, 10);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, map.addActivityView.getVisibility());
	}

	@Test
	public void aFailedAddressLookupStillStartsAnEventFromEitherBubble() throws Exception {
		places(place("鼓楼", "浙江省宁波市海曙区公园路", 29.8700, 121.5420));
		ActivityMap map = open(deviceAt(29.8683, 121.5440));
		MapView mapView = (MapView) map.findViewById(R.activityMap.myMapView);
		long down = SystemClock.uptimeMillis();
		// Long press in the corner to open the nearby list, whose first row is chosen next.
		mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		mapView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
				MotionEvent.ACTION_UP, 10, 10, 0));
		TestSupport.settle();
		((ListView) map.findViewById(R.activityMap.addActivityListView)).performItemClick(null, 0, 0);
		// Set after the place was chosen, so every address lookup from here on fails.
		shadowOf(app.mBMapMan.getGeocoder()).setErrorMessage("offline");

		GeoPoint poi = new GeoPoint(29870000, 121542000);
		tap(map, poi, -10);
		map.addActivityView.performClick();
		TestSupport.settle();
		Intent next = shadowOf(map).getNextStartedActivity();
		// The chosen place still supplies the address, but the failed lookup leaves no city.
		assertEquals("浙江省宁波市海曙区公园路 鼓楼", next.getStringExtra("address"));
		assertEquals(null, next.getStringExtra("city"));

		tap(map, new GeoPoint(29868300, 121544000), 0);
		TestSupport.settle();
		map.addActivityView.performClick();
		next = shadowOf(map).getNextStartedActivity();
		assertEquals(AddActivity.class.getName(), next.getComponent().getClassName());
		// For the device fix no address is carried at all, though its coordinates still are.
		assertEquals(null, next.getStringExtra("address"));
		assertEquals(29.8683, next.getDoubleExtra("Lat", 0), 2E-6);
	}

	// ---------------------------------------------------------------- helpers

	private Member register() throws Exception {
		RegisterForm form = new RegisterForm();
		// A random nine-digit suffix from 100000000 to 999999998 gives an 11-digit number, so each
		// call registers a fresh member.
		form.setMobile("13" + (100000000 + new Random().nextInt(899999999)));
		form.setPassWord("123456");
		form.setUserName("地图测试");
		return UrlConnect.register(form);
	}

	private int addEvent(Member member, String name, String place, double baiduLat, double baiduLon)
			throws Exception {
		AddActivityForm form = new AddActivityForm();
		form.setCreator(member.getId());
		form.setCategoryId(2);
		form.setActivityName(name);
		form.setBeginDate("2030-01-01 09:00:00");
		form.setEndDate("2030-01-01 18:00:00");
		form.setPositionName(place);
		form.setBaiduLat(baiduLat);
		form.setBaiduLon(baiduLon);
		form.setCity("浙江省");
		form.setType(0);
		form.setMaxJoinerQty(50);
		// Returns the new event's id as assigned by the server.
		return UrlConnect.addActivity(form);
	}

	private Location deviceAt(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Becomes the last known GPS location the screen can query; it is also returned for use as
		// the extra.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		return location;
	}

	private Address place(String name, String line, double lat, double lon) {
		Address address = new Address(Locale.CHINA);
		address.setFeatureName(name);
		address.setAddressLine(0, line);
		address.setAdminArea("浙江省");
		address.setLocality("宁波市");
		address.setLatitude(lat);
		address.setLongitude(lon);
		return address;
	}

	private void places(Address address) {
		ArrayList<Address> list = new ArrayList<Address>();
		list.add(address);
		// Replaces the geocoder's results with this one-element list.
		shadowOf(app.mBMapMan.getGeocoder()).setFromLocation(list);
	}

	private ActivityMap open(Location myLocation) {
		Intent intent = new Intent(app, ActivityMap.class);
		// myLocation may be null, as one test relies on.
		intent.putExtra("myLocation", myLocation);
		ActivityMap map = Robolectric.buildActivity(ActivityMap.class, intent).setup().get();
		TestSupport.settle();
		return map;
	}

	private ArrayList<Integer> ids(ListAdapter adapter) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// A null adapter yields an empty list instead of failing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			ids.add(Integer.valueOf(((ActivityDetails) adapter.getItem(i)).getActivityId()));
		}
		return ids;
	}

	/** A tap dy pixels below the point (markers stand above their point). */
	private void tap(ActivityMap map, GeoPoint point, int dy) {
		MapView mapView = (MapView) map.findViewById(R.activityMap.myMapView);
		Point p = mapView.getProjection().toPixels(point, null);
		click(mapView, p.x, p.y + dy);
	}

	private void click(MapView mapView, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// DOWN and UP carry the same time, so this is a plain tap rather than a long press.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	private String text(View bubble, int id) {
		return ((TextView) bubble.findViewById(id)).getText().toString();
	}

	private void assertCentre(ActivityMap map, int latE6, int lonE6) {
		MapView mapView = (MapView) map.findViewById(R.activityMap.myMapView);
		GeoPoint centre = mapView.getProjection().fromPixels(mapView.getWidth() / 2,
				mapView.getHeight() / 2);
		// Compared in microdegrees; 30 allows 0.00003° of rounding from pixel conversion.
		assertEquals(latE6, centre.getLatitudeE6(), 30);
		assertEquals(lonE6, centre.getLongitudeE6(), 30);
	}

	private void assertDetails(ActivityMap map, int activityId) {
		// Each call takes the next started Intent off the shadow's queue, so successive assertions
		// see successive starts.
		Intent next = shadowOf(map).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(activityId, next.getIntExtra("activityId", 0));
	}

	private void assertAddActivity(ActivityMap map, String address, GeoPoint point) {
		Intent next = shadowOf(map).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(AddActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(address, next.getStringExtra("address"));
		assertEquals("浙江省", next.getStringExtra("city"));
		// Microdegrees are divided by 1E6 to match the degree extras, within 2E-6.
		assertEquals(point.getLatitudeE6() / 1E6, next.getDoubleExtra("Lat", 0), 2E-6);
		assertEquals(point.getLongitudeE6() / 1E6, next.getDoubleExtra("Lon", 0), 2E-6);
	}
}
