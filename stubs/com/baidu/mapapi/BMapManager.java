/*
 * Plain stand-in for the map SDK: the shared manager. It checks no key and opens no connection;
 * it hands out the location manager and the Geocoder that MKSearch uses.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

public class BMapManager {

	private Context context;
	private MKLocationManager locationManager;
	private Geocoder geocoder;

	public BMapManager(Context context) {
		this.context = context;
	}

	/** The listener is never called. */
	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public void destroy() {
	}

	public MKLocationManager getLocationManager() {
		if (locationManager == null) {
			locationManager = new MKLocationManager(context);
		}
		return locationManager;
	}

	/**
	 * The one Geocoder behind every MKSearch of this manager, so a run or a test can fill its
	 * answers (Robolectric keeps them per Geocoder).
	 */
	public synchronized Geocoder getGeocoder() {
		if (geocoder == null) {
			geocoder = new Geocoder(context);
		}
		return geocoder;
	}
}
