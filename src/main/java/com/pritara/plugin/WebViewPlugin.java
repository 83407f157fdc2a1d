/*
 * Lets Unity open WebViewActivity for a URL, passing the Unity object name that should receive its
 * callbacks.
 */
package com.pritara.plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class WebViewPlugin {

	/**
	 * Static and replaced by each constructor call.
	 */
	static Activity mActivity = null;

	public WebViewPlugin(Activity currentActivity) {
		Log.i("Alert", "Constructor called with currentActivity = " + currentActivity);
		mActivity = currentActivity;
	}

	public void openUrl(final String unityClassName, final String url) {

		// The activity is started on the UI thread of the stored activity.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(mActivity, WebViewActivity.class);
				intent.putExtra("unityClassName", unityClassName);
				intent.putExtra("URL", url);
				mActivity.startActivity(intent);
			}
		});
	}
}
