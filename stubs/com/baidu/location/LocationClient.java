// Plain stand-in for the Baidu location SDK class com.baidu.location.LocationClient (the Baidu location
// service of a device can't be had here), written for this project from the calls the app makes.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the fix Android's LocationManager has (last known GPS fix, else last known network fix)
 * to the registered listeners, on the main thread: once after {@link #start()}, then every scan
 * span while started when the option sets one. With no fix there is nothing to report.
 */
public final class LocationClient {

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = currentLocation();
			if (location != null) {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
			if (started && option.scanSpan > 0) {
				mainHandler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		mainHandler.post(report);
	}

	public void stop() {
		started = false;
		mainHandler.removeCallbacks(report);
	}

	private BDLocation currentLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = lastKnown(manager, LocationManager.GPS_PROVIDER);
		if (fix == null) {
			fix = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
		}
		// No fix gives no callback here, unlike Baidu, which reports an error location type.
		if (fix == null) {
			return null;
		}
		// Raw Android WGS84 coordinates, unlike Baidu, which reports GCJ-02 or BD-09 by option.
		return new BDLocation(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy());
	}

	/** The provider's last fix; null when it has none, does not exist, or the app may not read it. */
	private static Location lastKnown(LocationManager manager, String provider) {
		try {
			return manager.getLastKnownLocation(provider);
		} catch (SecurityException | IllegalArgumentException e) {
			return null;
		}
	}
}
