/*
 * Starts the Cordova page only once the QbSdk web core is ready, with a full-screen loading layout
 * covering the wait. Below Android O, onCreate shows a progress dialog and calls
 * initX5Environment: core init hides the cover and view init calls loadCordova. On O and above the
 * cover is hidden and Cordova loads at once. Separately, a TbsListener posts MSG_INSTALL_SUCCESS
 * to mHandler after a successful core install, and the handler runs preinit, whose view-init
 * callback also calls loadCordova.
 */
package com.fd.bloc;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {
	private static final int MSG_INSTALL_SUCCESS = 0;
	private static final int MSG_PREINIT_SUCCESS = 1;

	private LinearLayout layout;

	/**
	 * Built with the no-argument constructor while the activity is constructed, so it uses that
	 * thread's looper, and preinit runs there rather than on whatever thread delivers the install
	 * callback.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MSG_INSTALL_SUCCESS: {
				preinit();
			}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Cover view that every start path hides, either right away or once the core has
		// initialised.
		layout = findViewById(R.id.loading_background);
		// A successful X5 core install hands on to preinit through mHandler
		QbSdk.setTbsListener(new TbsListener() {
			@Override
			public void onInstallFinish(int code) {
				if (code == TbsListener.ErrorCode.DOWNLOAD_INSTALL_SUCCESS || code == TbsListener.ErrorCode.COPY_INSTALL_SUCCESS) {
					mHandler.sendEmptyMessage(MSG_INSTALL_SUCCESS);
				}
			}

			@Override
			public void onDownloadFinish(int code) {
			}

			@Override
			public void onDownloadProgress(int progress) {
			}
		});
		// Below Android O the X5 core is initialised before Cordova is loaded
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			final ProgressDialog pDialog = ProgressDialog.show(MainActivity.this, "", "内核加载中...");
			// Not cancelable, so the dialog stays up until onCoreInitFinished dismisses it.
			pDialog.setCancelable(false);
			QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {

				@Override
				public void onCoreInitFinished() {
					pDialog.dismiss();
					layout.setVisibility(View.GONE);
				}

				@Override
				public void onViewInitFinished(boolean arg0) {
					loadCordova();
				}
			});
		} else {
			layout.setVisibility(View.GONE);
			loadCordova();
		}

	}

	/**
	 * Repeats core preparation after an install; Cordova loads only when the view-init callback
	 * fires, whatever its boolean result.
	 */
	private void preinit() {
		QbSdk.preInit(this, new QbSdk.PreInitCallback() {
			@Override
			public void onViewInitFinished(boolean arg0) {
				loadCordova();
			}

			@Override
			public void onCoreInitFinished() {
				layout.setVisibility(View.GONE);
			}
		});
	}

	private void loadCordova() {
		Bundle bundle = getIntent().getExtras();
		// A launch intent with cdvStartInBackground set to true sends the task to the back first,
		// so the page loads without the activity in front; a missing extras bundle counts as
		// false.
		if ((bundle != null) && (bundle.getBoolean("cdvStartInBackground", false))) {
			moveTaskToBack(true);
		}
		loadUrl(launchUrl);

	}
}
