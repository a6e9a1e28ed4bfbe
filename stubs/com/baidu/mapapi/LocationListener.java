/*
 * Plain stand-in for the map SDK: receives fixes from MKLocationManager on the main thread.
 */
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {

	void onLocationChanged(Location location);
}
