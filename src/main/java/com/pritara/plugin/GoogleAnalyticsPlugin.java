/*
 * Bridges Unity calls to the EasyTracker analytics API. The constructor stores the activity in a
 * static field, and init binds EasyTracker to that activity and caches its tracker. After that,
 * start and stop mark the activity's visible lifetime, and sendEvent reports events through the
 * cached tracker. init must run before sendEvent, or tracker is still null.
 */
package com.pritara.plugin;

import android.app.Activity;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class GoogleAnalyticsPlugin {

    /**
     * Static, so each new instance replaces the activity used by every instance.
     */
    static Activity mActivity = null;
    static Tracker tracker = null;

    public GoogleAnalyticsPlugin(Activity currentActivity) {
        Log.i("Alert", "Constructor called with currentActivity = " + currentActivity);
        mActivity = currentActivity;
    }

    public void init() {
        Log.d("GoogleAnalyticsPlugin", "init....");
        // Sets the context before asking for the tracker.
        EasyTracker.getInstance().setContext(mActivity);
        tracker = EasyTracker.getTracker();
    }

    public void start() {
        Log.d("GoogleAnalyticsPlugin", "start....");
        EasyTracker.getInstance().activityStart(mActivity);
        // Turns on analytics debug mode on every start.
        GoogleAnalytics.getInstance(mActivity.getApplicationContext()).setDebug(true);
    }

    public void stop() {
        Log.d("GoogleAnalyticsPlugin", "stop.....");
        EasyTracker.getInstance().activityStop(mActivity);
    }

    public void sendEvent(String category, String action, String label, long value) {
        Log.d("GoogleAnalyticsPlugin", "sendEvent......");
        Log.d("GoogleAnalyticsPlugin", "category:" + category + ",action:" + action + ",label:"
                + label + ",value:" + value );
        tracker.sendEvent(category, action, label, value);
    }
}
