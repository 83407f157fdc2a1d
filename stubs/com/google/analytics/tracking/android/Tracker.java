// Stand-in for the Google Analytics v2 SDK's Tracker: each event hit is written to the log under
// EasyTracker's tag instead of being sent.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
  public void sendEvent(String category, String action, String label, Long value) {
    Log.i(EasyTracker.TAG, "event category=" + category + ", action=" + action + ", label=" + label
        + ", value=" + value);
  }
}
