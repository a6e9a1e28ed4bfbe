package com.zenmedor.yaodazi.widget;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.zenmedor.yaodazi.activity.AddActivityMap;

/**
 * 选择地点地图的长按覆盖物。A press held in place for the long-press timeout looks up that place
 * through searchAddrInfo (which moves the marker and sets its tag); a plain tap sends hidePopView,
 * unless a marker or the my-location dot took that tap (the activity's isTap, reset here).
 */
public class AddLongPressOverlay extends Overlay {

	private AddActivityMap activity;
	private MyMapView mapView;
	private Handler handler;
	private float downX, downY;

	private Runnable longPress = new Runnable() {
		@Override
		public void run() {
			activity.searchAddrInfo(mapView.getProjection().fromPixels((int) downX, (int) downY));
		}
	};

	public AddLongPressOverlay(AddActivityMap activity, MyMapView mapView,
			Handler handler, MapController controller) {
		this.activity = activity;
		this.mapView = mapView;
		this.handler = handler;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			handler.removeCallbacks(longPress);
			handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) > slop
					|| Math.abs(event.getY() - downY) > slop) {
				handler.removeCallbacks(longPress);
			}
			break;
		default:
			// up, cancel or a second finger
			handler.removeCallbacks(longPress);
			break;
		}
		return false;
	}

	@Override
	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
		// The markers lie below this overlay and get the tap after it, so isTap is read once the
		// tap has gone through them all.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (activity.isTap) {
					activity.isTap = false;
				} else {
					Message message = handler.obtainMessage();
					message.what = AddActivityMap.hidePopView;
					handler.sendMessage(message);
				}
			}
		});
		return false;
	}
}
