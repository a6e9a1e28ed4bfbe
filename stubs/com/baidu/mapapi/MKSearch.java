/*
 * Plain stand-in for the map SDK: reverse geocoding and place search through Android's Geocoder
 * (the one of the BMapManager). Each request runs on a background thread and posts exactly one
 * callback to the main thread. Error 0 means results; 100 means none (or a geocoder failure, for
 * which a reverse geocode, as in the SDK, hands over no MKAddrInfo: null).
 */
package com.baidu.mapapi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MKSearch {

	private static final int MAX_RESULTS = 10;
	private static final int ERROR_NOT_FOUND = 100;

	private BMapManager manager;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.manager = manager;
		this.listener = listener;
		return true;
	}

	public void reverseGeocode(GeoPoint point) {
		search(point, null);
	}

	/**
	 * Unlike the SDK, which searches its own place data within the named city, this stub sends
	 * "city key" as a single free-text Geocoder query, so it returns only what the Geocoder finds,
	 * at most ten entries.
	 */
	public void poiSearchInCity(String city, String key) {
		search(null, city == null || city.length() == 0 ? key : city + " " + key);
	}

	private void search(final GeoPoint point, final String name) {
		final Geocoder geocoder = manager.getGeocoder();
		final MKSearchListener target = listener;
		new Thread() {
			public void run() {
				Geocoder.GeocodeListener answer = new Geocoder.GeocodeListener() {
					private boolean answered;

					public synchronized void onGeocode(List<Address> addresses) {
						if (!answered) {
							answered = true;
							deliver(target, point, addresses);
						}
					}

					public synchronized void onError(String message) {
						if (!answered) {
							answered = true;
							deliver(target, point, null);
						}
					}
				};
				try {
					if (point != null) {
						geocoder.getFromLocation(point.getLatitudeE6() / 1E6,
								point.getLongitudeE6() / 1E6, MAX_RESULTS, answer);
					} else {
						geocoder.getFromLocationName(name, MAX_RESULTS, answer);
					}
				} catch (RuntimeException e) {
					answer.onError(e.toString());
				}
			}
		}.start();
	}

	private void deliver(final MKSearchListener target, final GeoPoint point,
			final List<Address> addresses) {
		final ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
		final MKAddrInfo info = new MKAddrInfo();
		info.geoPt = point;
		info.addressComponents = new MKGeocoderAddressComponent();
		info.poiList = pois;
		if (addresses != null) {
			for (Address address : addresses) {
				MKPoiInfo poi = new MKPoiInfo();
				poi.address = address.getAddressLine(0);
				poi.name = address.getFeatureName() != null ? address.getFeatureName() : poi.address;
				poi.city = address.getLocality();
				if (address.hasLatitude() && address.hasLongitude()) {
					poi.pt = new GeoPoint((int) Math.round(address.getLatitude() * 1E6),
							(int) Math.round(address.getLongitude() * 1E6));
				} else if (point != null) {
					poi.pt = point;
				} else {
					continue;
				}
				poi.ePoiType = 0;
				pois.add(poi);
			}
			if (!addresses.isEmpty()) {
				Address first = addresses.get(0);
				info.addressComponents.province = first.getAdminArea();
				info.addressComponents.city = first.getLocality();
				info.addressComponents.district = first.getSubLocality();
				info.strAddr = first.getAddressLine(0) != null ? first.getAddressLine(0)
						: first.getFeatureName();
			}
		}
		final int error = pois.isEmpty() ? ERROR_NOT_FOUND : 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (point != null) {
					target.onGetAddrResult(addresses != null ? info : null, error);
				} else {
					target.onGetPoiResult(new MKPoiResult(pois), 0, error);
				}
			}
		});
	}
}
