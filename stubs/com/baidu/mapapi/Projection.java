/*
 * Plain stand-in for the map SDK: the MapView's linear projection. The view's centre shows the
 * map centre; one pixel spans the same number of micro-degrees across and down, set by the zoom.
 */
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {

	private MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public GeoPoint fromPixels(int x, int y) {
		double scale = mapView.microDegreesPerPixel();
		GeoPoint center = mapView.center();
		double lat = center.getLatitudeE6() - (y - mapView.getHeight() / 2.0) * scale;
		double lon = center.getLongitudeE6() + (x - mapView.getWidth() / 2.0) * scale;
		return new GeoPoint((int) Math.round(lat), (int) Math.round(lon));
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double scale = mapView.microDegreesPerPixel();
		GeoPoint center = mapView.center();
		out.x = (int) Math.round(mapView.getWidth() / 2.0
				+ (point.getLongitudeE6() - center.getLongitudeE6()) / scale);
		out.y = (int) Math.round(mapView.getHeight() / 2.0
				- (point.getLatitudeE6() - center.getLatitudeE6()) / scale);
		return out;
	}
}
