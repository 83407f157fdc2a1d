/*
 * Exposes device utilities to Unity. Most methods take the name of a Unity object and send their
 * result back to it with UnitySendMessage: network time from an NTP server, locale, root status,
 * memory figures, and alert dialog button clicks. Dialogs are built on the UI thread through the
 * stored activity. addShortcut asks the launcher to create a home-screen shortcut to the main
 * activity.
 */
package com.pritara.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.facebook.unity.FBUnityPlayerActivity;
import com.ixsafen.NAME.R;
import com.unity3d.player.UnityPlayer;

import java.util.Date;
import java.util.Locale;

public class SystemPlugin {

	/**
	 * Shared by all instances; the most recent constructor call decides which activity is used.
	 */
	static Activity mActivity = null;

	/**
	 * Fields hold the last dialog's texts, but the dialog itself is built from the final
	 * parameters.
	 */
	String title = "";
	String msg = "";
	String yesBtn = "";
	String noBtn = "";

	public SystemPlugin(Activity currentActivity) {
		Log.i("Alert", "Constructor called with currentActivity = " + currentActivity);
		mActivity = currentActivity;
	}

	public void getNetworkTime(final String classname) {
		Log.d("SystemPlugin", "android ... getNetworkTime" + classname);
		// requestTime runs on the calling thread and waits up to 10000 ms.
		SntpClient client = new SntpClient();
		// On failure nothing is sent, so Unity gets no reply.
		if (client.requestTime("asia.pool.ntp.org", 10000)) {
			Log.d("SystemPlugin", "get network time.....");
			// Adds the time that has passed since the NTP reference to the NTP time. For example,
			// ntpTime 1,000,000 with reference 500 and a current nanoTime/1e6 of 800 gives
			// 1,000,300 ms.
			long now = client.getNtpTime() + System.nanoTime() / 1000000 - client.getNtpTimeReference();
			Date current = new Date(now);
			System.out.println(current.toString());
			// Sent to Unity as decimal milliseconds since the epoch.
			String networkTimeStr = String.valueOf(now);

			UnityPlayer.UnitySendMessage(classname, "getNetworkTime", networkTimeStr);
		}
	}

	public void getLocale(String classname) {
		Log.d("SystemPlugin", "android ...getLocale" + classname);
		// Gives, for example, "en_US"; a locale without a country gives "en_".
		String locale = String.format("%s_%s", Locale.getDefault().getLanguage(), Locale
				.getDefault().getCountry());
		UnityPlayer.UnitySendMessage(classname, "getLocale", locale);
	}

	public void CallAlertDialog(final String classname, final String _title, final String _msg,
			final String _yes, final String _no) {
		Log.d("SystemPlugin", "CallAlertDialog title=" + _title + "msg=" + _msg + "yes=" + _yes
				+ "no=" + _no);
		title = _title;
		msg = _msg;
		yesBtn = _yes;
		noBtn = _no;
		// The dialog is built and shown on the UI thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					AlertDialog.Builder showAlertDialog = new AlertDialog.Builder(mActivity);
					showAlertDialog.setTitle(_title);
					showAlertDialog.setMessage(_msg);
					// An empty label leaves that button out; a null label throws, the catch logs
					// it, and no dialog appears.
					if (!_yes.equals("")) {
						showAlertDialog.setPositiveButton(_yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										ClickYES(classname);
									}
								});
					}

					if (!_no.equals("")) {
						showAlertDialog.setNegativeButton(_no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										ClickNO(classname);
									}
								});
					}

					Log.d("SystemPlugin", "CallAlertDialog show....");
					showAlertDialog.create();
					showAlertDialog.show();// show dialog
				} catch (Exception e) {
					Log.d("SystemPlugin", "Exception....." + e);
				}

			}
		});
	}

	public void ClickYES(String classname) {
		Log.d("SystemPlugin", "Click yes....");
		Log.d("SystemPlugin", "UnitySendMessage...." + classname);
		// Both button callbacks send the constant argument "1"; only the method name tells them
		// apart.
		UnityPlayer.UnitySendMessage(classname, "ClickYES", "1");
	}

	public void ClickNO(String classname) {
		Log.d("SystemPlugin", "Click no");
		Log.d("SystemPlugin", "UnitySendMessage...." + classname);
		UnityPlayer.UnitySendMessage(classname, "ClickNO", "1");
	}

	public void isRooted(final String classname) {
		Root RootCheck = new Root();
		// Replies "1" when rooted and "0" otherwise.
		if (RootCheck.isDeviceRooted()) {
			UnityPlayer.UnitySendMessage(classname, "getRootResult", "1");
		} else {
			UnityPlayer.UnitySendMessage(classname, "getRootResult", "0");
		}
	}

	public void getMemoryInfo(String classname) {
		// Dividing by 1048576 gives whole mebibytes, rounded down; for example, 268435456 bytes
		// gives 256, sent as "max:256,total:…,free:…".
		UnityPlayer.UnitySendMessage(classname, "getMemoryInfo", "max:"
				+ Runtime.getRuntime().maxMemory() / 1048576 + ",total:"
				+ Runtime.getRuntime().totalMemory() / 1048576 + ",free:"
				+ Runtime.getRuntime().freeMemory() / 1048576);
	}

	public void addShortcut(String classname) {
		Log.d("SystemPlugin", "add shortcut");
		// 動作的類別
		Intent shortcutIntent = new Intent(mActivity, FBUnityPlayerActivity.class);
		// Action
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		// The outer intent carries the target intent, the label and the icon for the launcher's
		// install-shortcut broadcast.
		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		// The shortcut label is a fixed string.
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "大富翁4Fun");
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource
				.fromContext(mActivity, R.drawable.app_icon));
		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		mActivity.sendBroadcast(addIntent);
	}

}
