/*
 * Builds notifications for Android O and later, where a notification must name a channel: the
 * channel is registered first, then a builder bound to it is returned for the caller to finish and
 * post.
 */
package com.fd.cordova.plugin;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContextWrapper;

/**
 * Notifications on the app's own channel (Android O and up).
 */
public class NotificationUtils extends ContextWrapper {
	public static final String ANDROID_CHANNEL_ID = "com.fd.bloc.location";

	public NotificationUtils(Application base) {
		super(base);
	}

	public Notification.Builder getAndroidChannelNotification(String title, String content) {
		NotificationChannel channel = new NotificationChannel(ANDROID_CHANNEL_ID, "定位",
				NotificationManager.IMPORTANCE_DEFAULT);
		getSystemService(NotificationManager.class).createNotificationChannel(channel);
		// The builder carries only the channel, title and text, so the caller still has to set an
		// icon and anything else it needs.
		return new Notification.Builder(this, ANDROID_CHANNEL_ID).setContentTitle(title).setContentText(content);
	}
}
