// Stand-in for the Google Analytics v2 SDK's GoogleAnalytics: the debug switch, written to the log
// under EasyTracker's tag.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
  private static GoogleAnalytics instance;

  public static GoogleAnalytics getInstance(Context context) {
    if (instance == null) {
      instance = new GoogleAnalytics();
    }
    return instance;
  }

  public void setDebug(boolean debug) {
    Log.i(EasyTracker.TAG, "setDebug " + debug);
  }
}
