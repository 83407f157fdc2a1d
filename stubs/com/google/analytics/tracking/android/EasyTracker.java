// Stand-in for the Google Analytics v2 SDK's EasyTracker, which no registry here serves. It only
// reports to Google's server, so each report is written to the log under the tag "GAV2" instead.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {
  static final String TAG = "GAV2";
  private static EasyTracker instance;
  private static Tracker tracker;

  public static EasyTracker getInstance() {
    if (instance == null) {
      instance = new EasyTracker();
    }
    return instance;
  }

  public static Tracker getTracker() {
    if (tracker == null) {
      tracker = new Tracker();
    }
    return tracker;
  }

  public void setContext(Context context) {
    Log.i(TAG, "setContext " + context.getPackageName());
  }

  public void activityStart(Activity activity) {
    Log.i(TAG, "activityStart " + activity.getClass().getName());
  }

  public void activityStop(Activity activity) {
    Log.i(TAG, "activityStop " + activity.getClass().getName());
  }
}
