/*
 * Shows a pushed message as a notification that opens the app's launcher activity and dismisses
 * itself when tapped. Every call uses the same notification id, so a newer push replaces one still
 * on screen rather than adding another.
 */
package com.pritara.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixsafen.NAME.R;

/**
 * Shows a pushed message as a notification that opens the game (the launcher activity) when tapped.
 */
public class UnityGCMNotificationManager {

	private static final String CHANNEL_ID = "push";
	private static final int NOTIFICATION_ID = 1;

	public static void showNotification(Context context, String title, String message, String ticker) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists with the same values does nothing, so repeating
		// it on each push changes nothing.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
				NotificationManager.IMPORTANCE_DEFAULT));
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		// Apps targeting Android 12 or later must state mutability, hence FLAG_IMMUTABLE.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launch,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.app_icon)
				.setContentTitle(title)
				.setContentText(message)
				.setTicker(ticker)
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.build();
		manager.notify(NOTIFICATION_ID, notification);
	}
}
