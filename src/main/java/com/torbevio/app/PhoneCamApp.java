/*
 * Builds one DeviceStatus per process when the app is created and registers a low-importance
 * "streaming" notification channel without a badge. Other code reaches that DeviceStatus through
 * from().
 */
package com.torbevio.app;

import app.probe.DeviceStatus;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public final class PhoneCamApp extends Application {
    public DeviceStatus components;

    /** The process's DeviceStatus, reached from any context of this app. */
    public static DeviceStatus from(Context context) {
        // This assumes the application context is a PhoneCamApp, and it returns null if called
        // before onCreate has run.
        return ((PhoneCamApp) context.getApplicationContext()).components;
    }

    @Override // android.app.Application
    public final void onCreate() {
        super.onCreate();
        this.components = new DeviceStatus(this);
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // Creating a channel whose id already exists does not make a duplicate; Android keeps the
        // existing channel.
        NotificationChannel notificationChannel = new NotificationChannel("streaming", getString(R.string.streaming_channel_name), NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setDescription(getString(R.string.streaming_channel_desc));
        notificationChannel.setShowBadge(false);
        notificationManager.createNotificationChannel(notificationChannel);
    }
}
