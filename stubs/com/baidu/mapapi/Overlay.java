/*
 * Plain stand-in for the map SDK: a layer of a MapView. The MapView draws the layers bottom first
 * and hands touch events and taps to them topmost first.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.view.MotionEvent;

public class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Every touch event on the map; true consumes it. */
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}

	/** A tap (down and up in place, shorter than a long press); true stops it here. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
