/*
 * Plain stand-in for the map SDK: the location manager of BMapManager. Provider 0 is GPS and 1 is
 * the network; fixes come from Android's LocationManager on the main looper, and the last known
 * fix is handed over at once when updates are requested.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class MKLocationManager {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER };

	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());
	private ArrayList<LocationListener> listeners = new ArrayList<LocationListener>();
	private boolean[] enabled = new boolean[2];
	private boolean[] registered = new boolean[2];
	private Relay[] relays = { new Relay(), new Relay() };

	MKLocationManager(Context context) {
		this.context = context;
	}

	public void enableProvider(int provider) {
		if (provider == 0 || provider == 1) {
			enabled[provider] = true;
			update(provider);
		}
	}

	public void disableProvider(int provider) {
		if (provider == 0 || provider == 1) {
			enabled[provider] = false;
			update(provider);
		}
	}

	public void requestLocationUpdates(final LocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		update(0);
		update(1);
		final Location last = lastKnown();
		if (last != null) {
			handler.post(new Runnable() {
				public void run() {
					if (listeners.contains(listener)) {
						listener.onLocationChanged(last);
					}
				}
			});
		}
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
		update(0);
		update(1);
	}

	/** The platform providers decide how often fixes come. */
	public void setNotifyInternal(int max, int min) {
	}

	private LocationManager system() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private void update(int provider) {
		boolean wanted = enabled[provider] && !listeners.isEmpty();
		if (wanted == registered[provider]) {
			return;
		}
		try {
			if (wanted) {
				system().requestLocationUpdates(PROVIDERS[provider], 0, 0,
						relays[provider], Looper.getMainLooper());
			} else {
				system().removeUpdates(relays[provider]);
			}
			registered[provider] = wanted;
		} catch (RuntimeException e) {
			// no such provider or no permission: this provider gives no fixes
		}
	}

	private Location lastKnown() {
		Location best = null;
		for (int i = 0; i < PROVIDERS.length; i++) {
			if (!enabled[i]) {
				continue;
			}
			try {
				Location location = system().getLastKnownLocation(PROVIDERS[i]);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (RuntimeException e) {
				// no such provider or no permission
			}
		}
		return best;
	}

	private class Relay implements android.location.LocationListener {

		public void onLocationChanged(Location location) {
			ArrayList<LocationListener> copy = new ArrayList<LocationListener>(listeners);
			for (LocationListener listener : copy) {
				listener.onLocationChanged(location);
			}
		}
	}
}
