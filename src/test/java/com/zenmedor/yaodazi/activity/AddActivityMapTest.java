/*
 * Tests the place picker AddActivityMap, opened with "from" 0 (create) or 1 (edit). Each test
 * drives the map view with synthetic taps and long presses, or uses the search box and lists, then
 * checks the lat, lon, address and city the picker finishes with. setUp gives every test a fresh
 * environment, a logged-in member and a location. open builds the screen and keeps map and mapView
 * for the helpers. center and above convert between geo points and screen pixels through the map's
 * projection.
 */
package com.zenmedor.yaodazi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.TestSupport;
import com.zenmedor.yaodazi.YaoDaziApplication;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.form.AddActivityForm;
import com.zenmedor.yaodazi.widget.MyMapView;

/** J31: the place picker from 0 (create) and 1 (edit); my location: AddActivityTest. */
@RunWith(RobolectricTestRunner.class)
public class AddActivityMapTest {

	/**
	 * These are set by open, and every helper below reads them, so open must run first in each
	 * test.
	 */
	private AddActivityMap map;
	private MyMapView mapView;

	@Before
	public void setUp() throws MobileError {
		TestSupport.reset();
		Fixtures.login(Fixtures.register("小张"));
		Fixtures.locate();
	}

	@Test
	public void searchResultWithHistoryThenTheMarkerBubble() {
		open(0, null);
		AutoCompleteTextView searchEt = searchAndPick();
		// After the search, one typed character brings the searched term back as the first
		// suggestion.
		searchEt.setText("故");
		assertEquals("故宫", searchEt.getAdapter().getItem(0));

		// the marker's place has no province yet: it is looked up before returning
		Fixtures.tap(mapView, above(new GeoPoint(39916300, 116397200)));
		assertEquals(View.VISIBLE, map.popView.getVisibility());
		map.popView.performClick();
		// This lets the province lookup answer before the result is checked.
		TestSupport.settle();
		assertResult(39.9163, 116.3972, "景山前街4号");
	}

	@Test
	public void longPressListsNearbyPlacesAndOneIsPicked() {
		open(0, null);
		// The pressed point is 60 px right of and 40 px below the centre of the map.
		Point p = new Point(mapView.getWidth() / 2 + 60, mapView.getHeight() / 2 + 40);
		Fixtures.touch(mapView, MotionEvent.ACTION_DOWN, p);
		// One second between down and up turns the touch into a long press rather than a tap.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		Fixtures.touch(mapView, MotionEvent.ACTION_UP, p);
		TestSupport.settle();
		GeoPoint pressed = mapView.getProjection().fromPixels(p.x, p.y);
		// The bubble's tag holds the address info of the pressed spot, whose latitude must equal
		// the projection of the pressed pixel.
		assertEquals(pressed.getLatitudeE6(), ((MKAddrInfo) map.popView.getTag()).geoPt.getLatitudeE6());
		((ListView) map.findViewById(R.addActivityMap.addActivityListView)).performItemClick(null, 1, 1);
		assertResult(39.9163, 116.3972, "东城区 景山前街4号 故宫");
	}

	@Test
	public void activeAddressWithoutBaiduPairIsCentredOnItsMarker() throws MobileError {
		// The event is saved with plain lat/lon only, and the active-address list then offers its
		// place.
		AddActivityForm form = new AddActivityForm();
		form.setCreator(UrlConnect.getMember().getId());
		form.setPositionName("老地方");
		form.setBeginDate("2030-01-01 10:00:00");
		form.setEndDate("2030-01-01 12:00:00");
		form.setLat(39.9);
		form.setLon(116.4);
		UrlConnect.addActivity(form);

		open(0, null);
		map.findViewById(R.addActivityMap.activeAddressBtn).performClick();
		TestSupport.settle();
		((ListView) map.findViewById(R.addActivityMap.activeAddressListView)).performItemClick(null, 0, 0);
		TestSupport.settle();
		// The expected marker is 39.9, 116.4 in E6, converted from GCJ-02 to Baidu coordinates and
		// decoded.
		GeoPoint converted = CoordinateConvert.bundleDecode(CoordinateConvert.fromGcjToBaidu(new GeoPoint(39900000, 116400000)));
		GeoPoint marker = ((MKAddrInfo) map.popView.getTag()).geoPt;
		assertEquals(converted.getLatitudeE6(), marker.getLatitudeE6());
		// The map must also be centred on that marker.
		assertEquals(marker.getLatitudeE6(), center().getLatitudeE6());
		assertEquals(marker.getLongitudeE6(), center().getLongitudeE6());
	}

	@Test
	public void editStartsAtTheSavedPlaceAndReturnsIt() {
		// Edit mode passes 39.92, 116.41, the saved name and the city, as open shows.
		open(1, "老地方");
		GeoPoint saved = new GeoPoint(39920000, 116410000);
		// The map starts centred on the saved place.
		assertEquals(saved.getLongitudeE6(), center().getLongitudeE6());
		Fixtures.tap(mapView, above(saved));
		map.popView.performClick();
		// Picking the saved marker returns the stored name as the address.
		assertResult(39.92, 116.41, "老地方");
	}

	@Test
	public void aFailedAddressLookupOffersNoBubbleAtMyLocationButTheMarkerStillReturns() {
		open(0, null);
		searchAndPick();
		YaoDaziApplication app = (YaoDaziApplication) RuntimeEnvironment.getApplication();
		// From here on, every geocoder lookup fails with this message.
		shadowOf(app.mBMapMan.getGeocoder()).setErrorMessage("offline");

		// With the lookup failing, a tap at 39.915, 116.404 leaves the add-activity bubble hidden.
		Fixtures.tap(mapView, mapView.getProjection().toPixels(new GeoPoint(39915000, 116404000), null));
		TestSupport.settle();
		assertEquals(View.GONE, map.addActivityView.getVisibility());

		// The searched marker still returns its place, but with no city, so the four-argument
		// check expects null.
		Fixtures.tap(mapView, above(new GeoPoint(39916300, 116397200)));
		map.popView.performClick();
		TestSupport.settle();
		assertResult(39.9163, 116.3972, "景山前街4号", null);
	}

	/** Searches 故宫 and picks the second result. */
	private AutoCompleteTextView searchAndPick() {
		AutoCompleteTextView searchEt = (AutoCompleteTextView) map.findViewById(R.addActivityMap.search_et);
		searchEt.setText("故宫");
		map.findViewById(R.addActivityMap.search_Btn).performClick();
		TestSupport.settle();
		((ListView) map.findViewById(R.addActivityMap.searchListView)).performItemClick(null, 1, 1);
		return searchEt;
	}

	/** Opens the picker as AddActivity (0) or UpdateActivity (1, with its saved place) does. */
	private void open(int from, String addrStr) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddActivityMap.class);
		intent.putExtra("from", from);
		if (from == 1) {
			intent.putExtra("lat", 39.92).putExtra("lon", 116.41).putExtra("addrStr", addrStr).putExtra("city", "北京市");
		}
		map = Robolectric.buildActivity(AddActivityMap.class, intent).setup().visible().get();
		mapView = (MyMapView) map.findViewById(R.addActivityMap.myMapView);
		TestSupport.settle();
	}

	private void assertResult(double lat, double lon, String address) {
		assertResult(lat, lon, address, "北京市");
	}

	/**
	 * Checks that the picker finished with RESULT_OK and compares the lat and lon extras within
	 * 1e-6, then the address and city exactly.
	 */
	private void assertResult(double lat, double lon, String address, String city) {
		assertTrue(map.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		Intent result = shadowOf(map).getResultIntent();
		assertEquals(lat, result.getDoubleExtra("lat", 0), 1e-6);
		assertEquals(lon, result.getDoubleExtra("lon", 0), 1e-6);
		assertEquals(address, result.getStringExtra("address"));
		assertEquals(city, result.getStringExtra("city"));
	}

	/**
	 * Returns the geo point under the map view's centre pixel.
	 */
	private GeoPoint center() {
		return mapView.getProjection().fromPixels(mapView.getWidth() / 2, mapView.getHeight() / 2);
	}

	/** On the point's marker. */
	private Point above(GeoPoint point) {
		Point p = mapView.getProjection().toPixels(point, null);
		// The pixel is moved 5 px upward, from the point itself onto its marker.
		p.offset(0, -5);
		return p;
	}
}
