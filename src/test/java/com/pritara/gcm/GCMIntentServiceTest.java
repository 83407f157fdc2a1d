/*
 * Hands GCM intents straight to GCMIntentService and checks the two results: a pushed message
 * becomes a notification on the app's NotificationManager, and each registration outcome becomes a
 * message to the game object named in GCMPlugin.gameObjectName, read back from the log under
 * "Unity".
 */
package com.pritara.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.facebook.unity.FBUnityPlayerActivity;
import com.ixsafen.NAME.R;
import com.pritara.Logged;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	static void deliver(Intent intent) {
		// handleIntent runs the service's onHandleIntent on the test thread, so its effects can be
		// asserted as soon as this returns.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	static List<Notification> posted() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	/**
	 * A null key leaves the collapse_key extra out altogether, the case the second test needs.
	 */
	static Intent push(String collapseKey, String message) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		if (collapseKey != null) {
			intent.putExtra("collapse_key", collapseKey);
		}
		return intent.putExtra("message", message);
	}

	@Test
	public void pushShowsANotificationThatOpensTheGame() {
		// Both extras arrive URL-encoded: the assertions expect "%20" and "+" to become spaces and
		// "%25" to become "%", with the decoded collapse key as title and ticker and the decoded
		// message as text.
		deliver(push("Daily%20bonus", "Come+back+for+100%25+more"));

		List<Notification> notifications = posted();
		assertEquals(1, notifications.size());
		Notification notification = notifications.get(0);
		assertEquals("Daily bonus", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back for 100% more", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Daily bonus", notification.tickerText.toString());
		assertEquals(R.drawable.app_icon, notification.getSmallIcon().getResId());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(FBUnityPlayerActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void pushWithoutCollapseKeyShowsNoNotification() {
		deliver(push(null, "Hello"));

		assertEquals(0, posted().size());
	}

	@Test
	public void registrationResultsReachTheGame() {
		// Set before delivering, since the replies are addressed to this name.
		GCMPlugin.gameObjectName = "Push";
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		deliver(new Intent(registration).putExtra("registration_id", "APA91-id"));
		deliver(new Intent(registration).putExtra("unregistered", "com.ixsafen.NAME"));
		deliver(new Intent(registration).putExtra("error", "SERVICE_NOT_AVAILABLE"));

		// The unregistered extra's value is not what the game gets; the expected call carries the
		// word Unregistered.
		assertEquals(Arrays.asList("Push.OnRegistered(APA91-id)", "Push.OnUnregistered(Unregistered)",
				"Push.OnError(SERVICE_NOT_AVAILABLE)"), Logged.under("Unity"));
	}
}
