/*
 * Foreground service that reports location to a Cordova JavaScript callback. onCreate enters the
 * foreground with a notification that opens the main activity. Each onStartCommand first starts a
 * thread that reads a reference time from an HTTP Date header. A "start" action then rebuilds the
 * LocationClient, and any other action, or a null intent, stops the client and the service. The
 * listener turns each fix into JSON, stamps it with the network time plus the elapsed time since
 * that read, and sends it as a kept callback, so JavaScript receives many results.
 */
package com.fd.cordova.plugin;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

/**
 * 百度定位服务
 */
public class BaiduLocationService extends Service {
	private LocationClient mClient;
	private BaiduLocationListener myLocationListener;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Written by the sync thread and read by the location listener; these stay null until a fetch
	 * succeeds.
	 */
	private Date firstTime;
	private Long netTime;
	/**
	 * Boot-relative clock reading taken when netTime was fetched; the difference from the current
	 * reading gives the time passed since then.
	 */
	private Long realTime;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding throws, so the service works only through startService intents.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// FdBlocApp.mainActivity is dereferenced here, so it must be set before the service is
		// created.
		Notification notification = builderNotification("提醒", "好帮你运行中。。。", false, FdBlocApp.mainActivity.getClass());
		// 设置前台 保活
		startForeground(99, notification);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on every start command, stop requests included, and refreshes the reference time
		// each time.
		getNetTime();
		if (intent != null && "start".equals(intent.getAction())) {
			initBaiduLocation(intent);
		} else {
			// Stop path: the client exists only after a "start" intent, so the null check covers a
			// stop that arrives first.
			if (mClient != null) {
				mClient.disableLocInForeground(true);
				mClient.unRegisterLocationListener(myLocationListener);
				mClient.stop();
			}
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// 设置停止并移除保活
		stopForeground(true);
		super.onDestroy();
	}

	private void initBaiduLocation(Intent intent) {
		// Interval between fixes in milliseconds; the default is 1000 × 60 × 10 = 600,000, i.e.
		// ten minutes.
		int scanSpan = intent.getIntExtra("scanSpan", 1000 * 60 * 10);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
		option.setScanSpan(scanSpan);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
		option.setIsNeedLocationDescribe(true);// 可选，设置是否需要地址描述
		option.setNeedDeviceDirect(false);// 可选，设置是否需要设备方向结果
		option.setLocationNotify(false);// 可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
		option.setIgnoreKillProcess(true);// 可选，默认true，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
		option.setIsNeedLocationDescribe(true);// 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
		option.setIsNeedLocationPoiList(true);// 可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
		option.SetIgnoreCacheException(false);// 可选，默认false，设置是否收集CRASH信息，默认收集
		option.setOpenGps(true);// 可选，默认false,设置是否开启Gps定位
		option.setIsNeedAltitude(false);// 可选，默认false，设置定位时是否需要海拔信息，默认不需要，除基础定位版本都可用
		// Tears down the previous client, so a repeated "start" leaves one client and one listener
		// reporting.
		if (mClient != null) {
			mClient.disableLocInForeground(true);
			mClient.unRegisterLocationListener(myLocationListener);
			mClient.stop();
		}
		// The listener keeps the callback context as it is now; a later change to the static field
		// reaches it only after the next "start".
		myLocationListener = new BaiduLocationListener(FdBlocApp.serviceCallbackContext);
		mClient = new LocationClient(this.getApplicationContext());// 声明LocationClient类
		mClient.setLocOption(option);
		mClient.registerLocationListener(myLocationListener);// 注册监听函数
		mClient.start();
	}

	/**
	 * Both branches build a notification that opens cls through a PendingIntent with request code
	 * 0. O and above get a builder from NotificationUtils; older releases set title, text and
	 * timestamp on a plain builder.
	 */
	public Notification builderNotification(String title, String content, boolean autoCancel,
			Class<?> cls) {

		Notification notification;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			Intent localIntent = new Intent(this, cls);

			NotificationUtils nu = new NotificationUtils(this.getApplication());

			Notification.Builder nb = nu.getAndroidChannelNotification(title, content);
			nb.setAutoCancel(autoCancel);
			nb.setSmallIcon(getIconResId("favicon"));
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, localIntent, 0);
			nb.setContentIntent(pendingIntent);

			notification = nb.build();

		} else {
			Notification.Builder builder = new Notification.Builder(this);
			Intent intent = new Intent(this, cls);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
			builder.setContentIntent(contentIntent)
					.setContentTitle(title)
					// 设置下拉列表中的标题
					.setContentText(content)
					// 内容
					.setAutoCancel(autoCancel)
					.setSmallIcon(getIconResId("favicon")) // 图标
					.setWhen(System.currentTimeMillis());

			notification = builder.build();
		}

		// Replaces the defaults on either path, so the notification plays the default sound only.
		notification.defaults = Notification.DEFAULT_SOUND;

		return notification;
	}

	/**
	 * Any exception is only printed, and the fields keep their previous values, so the listener
	 * falls back to the SDK's own timestamp while they are still null.
	 */
	private void getNetTime() {
		new Thread("数据同步线程") {
			@Override
			public void run() {
				try {
					URL url = new URL("http://www.baidu.com");// 取得资源对象
					URLConnection uc = url.openConnection();// 生成连接对象
					uc.connect();// 发出连接
					netTime = uc.getDate(); // 读取网站日期时间
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(netTime);
					firstTime = c.getTime();
					realTime = SystemClock.elapsedRealtime();
					((HttpURLConnection) uc).disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	class BaiduLocationListener extends BDAbstractLocationListener {

		private CallbackContext callbackContext;

		public BaiduLocationListener(CallbackContext callbackContext) {

			super();
			this.callbackContext = callbackContext;
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes and server-error fixes are dropped without any reply to JavaScript.
			if (null != location && location.getLocType() != BDLocation.TypeServerError) {

				try {
					JSONObject jsonObj = new JSONObject();
					// The JSON keys, including lontitude and getProvince, are exactly the names
					// the callback receives, so renaming one changes the data JavaScript sees.
					jsonObj.put("locType", location.getLocType());
					jsonObj.put("locTypeDescription", location.getLocTypeDescription());
					/**
					 * 时间也可以使用systemClock.elapsedRealtime()方法 获取的是自从开机至今的毫秒数（不计deep
					 * sleep时间），可以防止用户更改手机时间带来的影响（但是重启还是会受到影响）
					 */
					jsonObj.put("latitude", location.getLatitude());
					jsonObj.put("lontitude", location.getLongitude());
					jsonObj.put("radius", location.getRadius());
					jsonObj.put("countryCode", location.getCountryCode());
					jsonObj.put("getProvince", location.getProvince());
					jsonObj.put("citycode", location.getCityCode());
					jsonObj.put("city", location.getCity());
					jsonObj.put("district", location.getDistrict());
					jsonObj.put("street", location.getStreet());
					jsonObj.put("addr", location.getAddrStr());
					jsonObj.put("userIndoorState", location.getUserIndoorState());
					jsonObj.put("locationdescribe", location.getLocationDescribe());

					// Joins the names of the first three POIs (indices 0 to 2), each followed by
					// ";": five POIs A to E give "A;B;C;", and a null or empty list gives "".
					String poi = "";
					List<Poi> poiList = location.getPoiList();
					if (null != poiList && !location.getPoiList().isEmpty()) {
						for (int i = 0; i < location.getPoiList().size(); i++) {
							// Poi对象表示了一个兴趣点信息
							if (i <= 2) {
								poi += location.getPoiList().get(i).getName() + ";";
							}
						}
					}
					jsonObj.put("poi", poi);

					// flag decides whether the fix is sent. Network and criteria exceptions clear
					// it, so those fixes are silent, while unlisted types count as success with an
					// empty describe.
					boolean flag = false;
					String describe = "";
					if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
						describe = "gps定位成功";
						flag = true;
					} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
						describe = "网络定位成功";
						flag = true;
					} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
						describe = "离线定位成功，离线定位结果也是有效的";
						flag = true;
					} else if (location.getLocType() == BDLocation.TypeServerError) {
						describe = "服务端网络定位失败";
						flag = false;
					} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
						describe = "网络不同导致定位失败";
						flag = false;
					} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
						describe = "无法获取有效定位依据导致定位失败";
						flag = false;
					} else {
						flag = true;
					}

					// 修改时间
					if (null != firstTime && null != netTime && null != realTime) {
						Long duration = SystemClock.elapsedRealtime() - realTime;
						Long time = netTime + duration;
						Date myTime = new Date();
						myTime.setTime(time);
						jsonObj.put("time", dateFormat.format(myTime));
					} else {
						jsonObj.put("time", location.getTime());
					}

					jsonObj.put("flag", flag);
					jsonObj.put("describe", describe);
					
					Log.i(BaiduLocationService.class.getSimpleName(), jsonObj.toString());

					PluginResult result = new PluginResult(PluginResult.Status.OK, jsonObj);
					// Keeping the callback lets the same JavaScript success handler receive every
					// later fix.
					result.setKeepCallback(true);
					if (flag) {
						callbackContext.sendPluginResult(result);
					}
				} catch (Exception e) {
					Log.e(BaiduLocationService.class.getSimpleName(), e.getMessage(), e);
					// Sent without keepCallback, so Cordova treats this as the final result for
					// the callback.
					callbackContext.error("定位失败.");
				}

			}
		}
	}

	/**
	 * 获取icon 资源ID
	 * 
	 * @param resName
	 * @return
	 */
	private int getIconResId(String resName) {
		// Searches mipmap before drawable; if "favicon" is missing from mipmap but "icon" is
		// present there, the mipmap "icon" is returned and drawable is never checked.
		int resId = this.getIconResId(resName, "mipmap");
		if (resId == 0) {
			resId = this.getIconResId(resName, "drawable");
		}

		return resId;
	}

	/**
	 * 获取指定资源类型下的 icon 资源ID，找不到时退回 "icon"
	 * 
	 * @param resName
	 * @param defType
	 * @return
	 */
	private int getIconResId(String resName, String defType) {
		Resources resources = this.getApplication().getResources();
		String packageName = this.getApplication().getPackageName();
		// getIdentifier returns 0 when no resource of that name and type exists.
		int resId = resources.getIdentifier(resName, defType, packageName);
		if (resId == 0) {
			resId = resources.getIdentifier("icon", defType, packageName);
		}

		// Still 0 when neither resName nor "icon" exists for defType, which makes the caller try
		// the next type.
		return resId;
	}

}
