/*
 * Stand-in for the analytics tracker (analytics services are not rebuilt here). There is no
 * collection server: each hit is written to the log and nothing is kept.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new TreeMap<String, String>(hit);
        if (screenName != null)
            sent.put("screen", screenName);
        Log.i("Tracker", trackingId + " " + sent);
    }
}
