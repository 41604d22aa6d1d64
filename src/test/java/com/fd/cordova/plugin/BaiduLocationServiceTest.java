/*
 * Tests BaiduLocationService in two ways. StartApp launches MainActivity, drives the plug-in's
 * "start" and "stop" and feeds simulated device fixes. Otherwise a listener is built on a created
 * but never started service. Both routes send their results to one list, and sent(i) parses the
 * i-th message as the JSON the page receives.
 */
package com.fd.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.location.LocationManager;
import android.os.SystemClock;

import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.fd.bloc.MainActivity;
import com.fd.bloc.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BaiduLocationServiceTest {
	/**
	 * Owns the page callback: every PluginResult sent to it, by either route, is appended to
	 * app.results in order.
	 */
	final StartApp app = new StartApp();

	JSONObject sent(int i) throws Exception {
		return new JSONObject(app.results.get(i).getMessage());
	}

	@Test
	public void startRunsOneClientInTheForeground() throws Exception {
		app.launch();
		app.call("start", "[5000]");
		// The second start must not add a second client, because the assertions below expect
		// exactly one GPS request, at the 5000 ms of the arguments.
		app.call("start", "[5000]");
		assertEquals(99, shadowOf(app.service.get()).getLastForegroundNotificationId());
		Notification notification = shadowOf(app.service.get()).getLastForegroundNotification();
		assertEquals("提醒", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("好帮你运行中。。。", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.mipmap.favicon, notification.getSmallIcon().getResId());
		assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(1, app.device().getLocationRequests(LocationManager.GPS_PROVIDER).size());
		assertEquals(5000, app.device().getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
	}

	@Test
	public void aFixReachesThePageAndTheCallbackIsKept() throws Exception {
		app.launch();
		app.call("start", "[]");
		app.feed(39.9087, 116.3975, 0);
		assertEquals(1, app.results.size());
		// keepCallback lets the same page callback receive each later fix.
		assertTrue(app.results.get(0).getKeepCallback());
		assertEquals(39.9087, sent(0).getDouble("latitude"), 0);
		assertEquals(116.3975, sent(0).getDouble("lontitude"), 0);
		assertTrue(sent(0).getBoolean("flag"));
	}

	@Test
	public void stopEndsLocationAndTheForeground() throws Exception {
		app.launch();
		app.call("start", "[]");
		app.call("stop", "[]");
		// After stop, the device has no location listener left and the service has stopped itself;
		// its foreground state ends only once it is destroyed.
		assertTrue(app.device().getLocationUpdateListeners().isEmpty());
		assertTrue(shadowOf(app.service.get()).isStoppedBySelf());
		app.service.destroy();
		assertTrue(shadowOf(app.service.get()).isForegroundStopped());
	}

	/**
	 * Set by listener() so that tests can reach the service's private time fields.
	 */
	BaiduLocationService service;

	/** The listener of a service that has asked no time server yet. */
	BaiduLocationService.BaiduLocationListener listener() {
		// The service reads this activity when it builds its notification, so it is set before the
		// service is created.
		FdBlocApp.mainActivity = Robolectric.buildActivity(MainActivity.class).get();
		service = Robolectric.buildService(BaiduLocationService.class).create().get();
		return service.new BaiduLocationListener(app.page);
	}

	static BDLocation fix(int type) {
		BDLocation location = new BDLocation();
		location.setLocType(type);
		location.setTime("2026-01-02 03:04:05");
		return location;
	}

	@Test
	public void poiHoldsTheFirstThreeNames() throws Exception {
		BDLocation near = fix(BDLocation.TypeGpsLocation);
		near.setPoiList(Arrays.asList(new Poi("A"), new Poi("B"), new Poi("C"), new Poi("D")));
		BaiduLocationService.BaiduLocationListener listener = listener();
		listener.onReceiveLocation(near);
		// A fix with no POI list gives an empty string rather than failing.
		listener.onReceiveLocation(fix(BDLocation.TypeGpsLocation));
		assertEquals("A;B;C;", sent(0).getString("poi"));
		assertEquals("", sent(1).getString("poi"));
	}

	@Test
	public void onlySuccessfulFixesAreSent() throws Exception {
		BaiduLocationService.BaiduLocationListener listener = listener();
		// Of these types, and the null location after them, only 61, 161, 66 and 65 produce a
		// result, in that order; 65 is sent with an empty description.
		for (int type : new int[] { 61, 161, 66, 65, 63, 62, 167 }) {
			listener.onReceiveLocation(fix(type));
		}
		listener.onReceiveLocation(null);
		assertEquals(4, app.results.size());
		assertEquals("gps定位成功", sent(0).getString("describe"));
		assertEquals("网络定位成功", sent(1).getString("describe"));
		assertEquals("离线定位成功，离线定位结果也是有效的", sent(2).getString("describe"));
		assertEquals(65, sent(3).getInt("locType"));
		assertEquals("", sent(3).getString("describe"));
	}

	@Test
	public void aFixThatFailsToEncodeSendsTheError() {
		BDLocation broken = fix(BDLocation.TypeGpsLocation);
		// org.json rejects NaN as a number, so building the fix's JSON throws and the listener
		// sends an error result instead.
		broken.setLatitude(Double.NaN);
		listener().onReceiveLocation(broken);
		assertEquals(PluginResult.Status.ERROR.ordinal(), app.results.get(0).getStatus());
		assertEquals("定位失败.", app.results.get(0).getStrMessage());
	}

	@Test
	public void timeIsTheNetworkClockOnceItHasAnswered() throws Exception {
		BaiduLocationService.BaiduLocationListener listener = listener();
		// Before the network clock has answered, the fix's own time string is passed through
		// unchanged.
		listener.onReceiveLocation(fix(BDLocation.TypeGpsLocation));
		Calendar net = Calendar.getInstance();
		net.set(2020, Calendar.MAY, 6, 7, 8, 9);
		ReflectionHelpers.setField(service, "netTime", net.getTimeInMillis());
		ReflectionHelpers.setField(service, "firstTime", net.getTime());
		ReflectionHelpers.setField(service, "realTime", SystemClock.elapsedRealtime());
		// With the network time set and 5 s elapsed after realTime, the sent time is the network
		// time plus the elapsed time: 07:08:09 + 5 s = 07:08:14.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		listener.onReceiveLocation(fix(BDLocation.TypeGpsLocation));
		assertEquals("2026-01-02 03:04:05", sent(0).getString("time"));
		assertEquals("2020-05-06 07:08:14", sent(1).getString("time"));
	}
}
