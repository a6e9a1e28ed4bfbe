package com.zenmedor.yaodazi.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.zenmedor.yaodazi.activity.ActivityMap;

/**
 * 活动地图的长按覆盖物。A press held in place for the long-press timeout sends getActivityList
 * with the pressed GeoPoint; a plain tap sends hidePopView, unless a marker or the my-location dot
 * took that tap (the activity's isTap, which is reset here).
 */
public class LongPressOverlay extends Overlay {

	private Context context;
	private ActivityMap activity;
	private MyMapView mapView;
	private Handler handler;
	private float downX, downY;

	private Runnable longPress = new Runnable() {
		@Override
		public void run() {
			onLongPress(mapView.getProjection().fromPixels((int) downX, (int) downY));
		}
	};

	public LongPressOverlay(ActivityMap activity, MyMapView mapView,
			Handler handler, MapController controller) {
		this(activity, mapView, handler);
		this.activity = activity;
	}

	protected LongPressOverlay(Context context, MyMapView mapView, Handler handler) {
		this.context = context;
		this.mapView = mapView;
		this.handler = handler;
	}

	protected void onLongPress(GeoPoint geoPoint) {
		Message message = handler.obtainMessage();
		message.what = ActivityMap.getActivityList;
		message.obj = geoPoint;
		handler.sendMessage(message);
	}

	/** Whether a marker or the my-location dot took the tap; the flag is reset. */
	protected boolean takeTap() {
		boolean tap = activity.isTap;
		activity.isTap = false;
		return tap;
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
			int slop = ViewConfiguration.get(context).getScaledTouchSlop();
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
				if (!takeTap()) {
					Message message = handler.obtainMessage();
					message.what = ActivityMap.hidePopView;
					handler.sendMessage(message);
				}
			}
		});
		return false;
	}
}
