/*
 * Stand-in for Baidu's location SDK, which no registry here serves: the location device is Android's
 * LocationManager, whose fixes are handed to the registered listeners at the option's scan interval.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final LocationManager manager;
	private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
	private LocationClientOption option = new LocationClientOption();
	private LocationListener device;

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDAbstractLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDAbstractLocationListener listener) {
		listeners.remove(listener);
	}

	/** There is no foreground notification of the client's own to remove here. */
	public void disableLocInForeground(boolean removeNotification) {
	}

	public void start() {
		if (device != null) {
			return;
		}
		device = fix -> {
			BDLocation location = new BDLocation();
			location.setLocType(BDLocation.TypeGpsLocation);
			location.setLatitude(fix.getLatitude());
			location.setLongitude(fix.getLongitude());
			location.setRadius(fix.getAccuracy());
			location.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(fix.getTime()));
			for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
				listener.onReceiveLocation(location);
			}
		};
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, device, Looper.getMainLooper());
	}

	public void stop() {
		if (device != null) {
			manager.removeUpdates(device);
			device = null;
		}
	}
}
