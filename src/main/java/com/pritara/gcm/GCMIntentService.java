/*
 * Receives push-messaging callbacks and forwards them to Unity through
 * UnityPlayer.UnitySendMessage, addressed to the object named by GCMPlugin.gameObjectName.
 * Registration, unregistration and errors pass straight through as messages. An incoming message
 * has its intent extras copied into a JSONObject. Its "message" and "collapse_key" values are then
 * URL-decoded and handed to UnityGCMNotificationManager to show a notification.
 */
package com.pritara.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = GCMIntentService.class.getSimpleName();
	/**
	 * Static and read by the constructor, so a new value only applies to instances created after
	 * it is set.
	 */
	public static String sendID = "YOUR_GCM_SENDER_ID";

	public GCMIntentService() {
		super(sendID);
		System.out.println(">>>>>>>>>>>>>>>>>!!!!! Instantiate GCMIntentService");
	}

	@Override
	public void onRegistered(Context context, String registrationId) {
		System.out.println(">>>>>>>>>>>>>>>>>!!!!! onRegistered=" + registrationId);
		// Unity receives the raw registration id as the message argument.
		UnityPlayer.UnitySendMessage(GCMPlugin.gameObjectName, "OnRegistered", registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// The registration id is not passed on; Unity always gets the fixed text "Unregistered".
		UnityPlayer.UnitySendMessage(GCMPlugin.gameObjectName, "OnUnregistered", "Unregistered");
	}

	@Override
	public void onError(Context context, String errorId) {
		System.out.println(">>>>>>>>>>>>>>>>>    RegisterError=" + errorId);
		UnityPlayer.UnitySendMessage(GCMPlugin.gameObjectName, "OnError", errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		System.out.println(">>>>>>>>>>>>>>>>>    OnMessage=" + intent.getStringExtra("message"));
		Bundle bundle = intent.getExtras();
		Set<String> keys = bundle.keySet();
		JSONObject json = new JSONObject();
		try {
			// A JSONException from put ends the loop, so extras after the failing key are left out
			// of json.
			for (String key : keys) {
				Log.v(TAG, key + ": " + bundle.get(key));
				json.put(key, bundle.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// If either key is missing, getString throws, the catch below prints it, and no
			// notification is shown.
			String message = json.getString("message");
			String title = json.getString("collapse_key");
			// URL decoding also turns '+' into a space, so "Hello+World" becomes "Hello World".
			message = URLDecoder.decode(message, "UTF-8");
			title = URLDecoder.decode(title, "UTF-8");
			System.out.println(">>>>>>>>>>>>>>>>>    OnMessage=" + intent.getStringExtra("message")
					+ " -- " + title + message + title);
			// The decoded collapse_key is passed as both the second and the fourth argument.
			UnityGCMNotificationManager.showNotification(this, title, message, title);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
