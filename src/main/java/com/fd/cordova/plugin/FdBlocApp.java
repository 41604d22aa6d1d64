package com.fd.cordova.plugin;

import android.app.Activity;
import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The page's plug-in: "start" (first argument, when given: the scan interval in ms) starts
 * BaiduLocationService, whose fixes reach the callback of that call; "stop" stops it.
 */
public class FdBlocApp extends CordovaPlugin {
	/** Read by BaiduLocationService: the activity its notification opens. */
	public static Activity mainActivity;
	/** Read by BaiduLocationService: the callback of the last "start". */
	public static CallbackContext serviceCallbackContext;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		Intent intent = new Intent(cordova.getActivity(), BaiduLocationService.class);
		if ("start".equals(action)) {
			mainActivity = cordova.getActivity();
			serviceCallbackContext = callbackContext;
			if (args.length() > 0) {
				intent.putExtra("scanSpan", args.getInt(0));
			}
		} else if (!"stop".equals(action)) {
			return false;
		}
		intent.setAction(action);
		cordova.getActivity().startService(intent);
		return true;
	}
}
