/*
 * Checks MainActivity's launch under Robolectric, reading its private loading layer and web view
 * through reflection. It covers a normal launch, a launch asked to start in the background, and an
 * X5 core reporting a finished install after the page was already shown. X5LaunchTest reuses the
 * static helpers.
 */
package com.fd.bloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsCommonCode;
import com.tencent.smtt.sdk.TbsListener;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static final String LAUNCH_PAGE = "https://localhost/index.html";

	static View loadingLayer(MainActivity activity) {
		return ReflectionHelpers.getField(activity, "layout");
	}

	static String loadedPage(MainActivity activity) {
		CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
		// Null until the activity has built its web view; otherwise this is the URL the shadowed
		// WebView was last told to load.
		return appView == null ? null : shadowOf((WebView) appView.getView()).getLastLoadedUrl();
	}

	/** X5 answers from its own threads. */
	static void awaitPage(MainActivity activity) throws InterruptedException {
		// At most 50 rounds of 100 ms, about five seconds in all. Each round idles the main looper
		// so that work posted from other threads runs before the page is checked again.
		for (int i = 0; i < 50 && !LAUNCH_PAGE.equals(loadedPage(activity)); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void launchHidesTheLoadingLayerAndLoadsTheLaunchPage() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, loadingLayer(activity).getVisibility());
		assertEquals(LAUNCH_PAGE, loadedPage(activity));
	}

	@Test
	public void launchInTheBackgroundMovesTheTaskBackAndLoads() {
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("cdvStartInBackground", true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertEquals(LAUNCH_PAGE, loadedPage(activity));
	}

	@Test
	public void installedX5CorePreinitialisesAndLoadsThePage() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Undoing the launch's results first means the assertions below can only pass if the
		// install callback hides the layer and loads the page again.
		loadingLayer(activity).setVisibility(View.VISIBLE);
		((WebView) ReflectionHelpers.<CordovaWebView>getField(activity, "appView").getView()).loadUrl("about:blank");
		// QbSdk's own listener hands the result on to the app's
		ReflectionHelpers.<TbsListener>getStaticField(QbSdk.class, "n").onInstallFinish(TbsCommonCode.INSTALL_SUCCESS);
		awaitPage(activity);
		assertEquals(View.GONE, loadingLayer(activity).getVisibility());
		assertEquals(LAUNCH_PAGE, loadedPage(activity));
	}
}
