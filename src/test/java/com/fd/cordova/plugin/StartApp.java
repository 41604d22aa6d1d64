package com.fd.cordova.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.fd.bloc.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The README's start, under Robolectric: Android's and the page's part of a run. It launches
 * MainActivity, calls FdBlocApp "start" as the page does, feeds the service the device fixes of
 * -Dfixes ("lat,lon;lat,lon"), prints what reaches the page's callback, then calls "stop".
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	MainActivity activity;
	CordovaWebView appView;
	ServiceController<BaiduLocationService> service;
	final List<PluginResult> results = new ArrayList<>();
	final CallbackContext page = new CallbackContext("FdBlocApp1", null) {
		@Override
		public void sendPluginResult(PluginResult result) {
			results.add(result);
		}
	};

	void launch() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		appView = ReflectionHelpers.getField(activity, "appView");
	}

	ShadowLocationManager device() {
		return shadowOf(activity.getSystemService(LocationManager.class));
	}

	/** Calls the plug-in as the page does; Android then starts the service it asked for. */
	void call(String action, String args) throws Exception {
		CordovaPlugin plugin = appView.getPluginManager().getPlugin("FdBlocApp");
		plugin.execute(action, new JSONArray(args), page);
		if (service == null) {
			service = Robolectric.buildService(BaiduLocationService.class).create();
		}
		service.withIntent(shadowOf(activity).getNextStartedService()).startCommand(0, 0);
	}

	/** The device's fix, one scan interval after the last. */
	void feed(double latitude, double longitude, long scanSpan) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(scanSpan));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		device().simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void run() throws Exception {
		launch();
		System.out.println("launched: " + shadowOf((android.webkit.WebView) appView.getView()).getLastLoadedUrl());
		call("start", "[]");
		for (String fix : System.getProperty("fixes").split(";")) {
			String[] latLon = fix.split(",");
			feed(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]), 1000 * 60 * 10);
		}
		for (PluginResult result : results) {
			System.out.println("callback: " + result.getMessage());
		}
		call("stop", "[]");
		service.destroy();
		System.out.println("stopped: " + shadowOf(service.get()).isStoppedBySelf());
	}
}
