/*
 * Plain stand-in for the map SDK: the user's position as a blue dot. Fixes come from Android's
 * LocationManager (GPS and network) on the main looper; the last known fix is handed over at once
 * after enableMyLocation. A tap on the dot calls dispatchTap.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class MyLocationOverlay extends Overlay {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER };

	private Context context;
	private MapView mapView;
	private Handler handler = new Handler(Looper.getMainLooper());
	private GeoPoint myLocation;
	private boolean enabled;
	private ArrayList<Runnable> firstFixRunnables = new ArrayList<Runnable>();
	private Relay[] relays = { new Relay(), new Relay() };
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
		paint.setColor(0xFF3377FF);
	}

	public void enableMyLocation() {
		enabled = true;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		for (int i = 0; i < PROVIDERS.length; i++) {
			try {
				lm.requestLocationUpdates(PROVIDERS[i], 0, 0, relays[i], Looper.getMainLooper());
				Location location = lm.getLastKnownLocation(PROVIDERS[i]);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			} catch (RuntimeException e) {
				// no such provider or no permission: this provider gives no fixes
			}
		}
		if (last != null) {
			final Location fix = last;
			handler.post(new Runnable() {
				public void run() {
					if (enabled) {
						onLocationChanged(fix);
					}
				}
			});
		}
	}

	public void disableMyLocation() {
		enabled = false;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (int i = 0; i < relays.length; i++) {
			try {
				lm.removeUpdates(relays[i]);
			} catch (RuntimeException e) {
				// nothing was registered
			}
		}
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}

	/** Runs the runnable on the main thread at the first fix, or soon if there is one already. */
	public void runOnFirstFix(Runnable runnable) {
		if (myLocation != null) {
			handler.post(runnable);
		} else {
			firstFixRunnables.add(runnable);
		}
	}

	public GeoPoint getMyLocation() {
		return myLocation;
	}

	public void onLocationChanged(Location location) {
		if (location == null) {
			return;
		}
		myLocation = new GeoPoint((int) (location.getLatitude() * 1E6),
				(int) (location.getLongitude() * 1E6));
		ArrayList<Runnable> runnables = new ArrayList<Runnable>(firstFixRunnables);
		firstFixRunnables.clear();
		for (Runnable runnable : runnables) {
			runnable.run();
		}
		mapView.invalidate();
	}

	protected boolean dispatchTap() {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		if (myLocation == null) {
			return false;
		}
		Point dot = mapView.getProjection().toPixels(myLocation, null);
		Point tap = mapView.getProjection().toPixels(point, null);
		float radius = 20 * mapView.getResources().getDisplayMetrics().density;
		float dx = tap.x - dot.x;
		float dy = tap.y - dot.y;
		if (dx * dx + dy * dy > radius * radius) {
			return false;
		}
		dispatchTap();
		return true;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (myLocation != null && !shadow) {
			Point dot = mapView.getProjection().toPixels(myLocation, null);
			canvas.drawCircle(dot.x, dot.y, 8 * mapView.getResources().getDisplayMetrics().density,
					paint);
		}
	}

	private class Relay implements android.location.LocationListener {

		public void onLocationChanged(Location location) {
			MyLocationOverlay.this.onLocationChanged(location);
		}
	}
}
