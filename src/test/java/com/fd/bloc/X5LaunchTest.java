/*
 * Checks the path MainActivity takes below Android O: a non-cancelable progress dialog is shown
 * while X5 initialises, and once the launch page has loaded the dialog and the loading layer are
 * gone.
 */
package com.fd.bloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Build;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** In a JVM of its own (see pom.xml): X5 initialises once a process. */
@RunWith(RobolectricTestRunner.class)
public class X5LaunchTest {
	@Test
	public void belowOreoX5IsInitialisedBeforeThePageLoads() throws InterruptedException {
		int sdk = Build.VERSION.SDK_INT;
		// Robolectric lets the static SDK level be overwritten; N_MR1 is API 25, one below Oreo.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertEquals("内核加载中...", shadowOf(dialog).getMessage());
			assertFalse(shadowOf(dialog).isCancelable());
			MainActivityTest.awaitPage(activity);
			assertFalse(dialog.isShowing());
			assertEquals(View.GONE, MainActivityTest.loadingLayer(activity).getVisibility());
			assertEquals(MainActivityTest.LAUNCH_PAGE, MainActivityTest.loadedPage(activity));
		} finally {
			// The field is static and outlives this test, so it is put back even when an assertion
			// fails.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}
}
