package com.zenmedor.yaodazi.widget;

import android.os.Handler;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapController;
import com.zenmedor.yaodazi.activity.AddActivityMap;

/**
 * 选择地点地图的长按覆盖物。A press held in place for the long-press timeout looks up that place
 * through searchAddrInfo (which moves the marker and sets its tag); a plain tap sends hidePopView
 * (AddActivityMap.hidePopView has the same value as ActivityMap's), unless a marker or the
 * my-location dot took that tap (the activity's isTap, reset here).
 */
public class AddLongPressOverlay extends LongPressOverlay {

	private AddActivityMap activity;

	public AddLongPressOverlay(AddActivityMap activity, MyMapView mapView,
			Handler handler, MapController controller) {
		super(activity, mapView, handler);
		this.activity = activity;
	}

	@Override
	protected void onLongPress(GeoPoint geoPoint) {
		activity.searchAddrInfo(geoPoint);
	}

	@Override
	protected boolean takeTap() {
		boolean tap = activity.isTap;
		activity.isTap = false;
		return tap;
	}
}
