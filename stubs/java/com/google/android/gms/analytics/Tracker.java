// Stand-in for a Google Analytics Tracker (no analytics service here): logs each hit with android.util.Log and sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "Tracker";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        Log.d(TAG, trackingId + " exception reporting " + (enable ? "on" : "off"));
    }

    public void enableAutoActivityTracking(boolean enable) {
        Log.d(TAG, trackingId + " activity tracking " + (enable ? "on" : "off"));
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, trackingId + " screen=" + screenName + " hit=" + hit);
    }
}
