/*
 * Stand-in for Google Play services analytics: a tracker that logs its hits.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String name;
    private String screenName;

    Tracker(String name) {
        this.name = name;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        // Only logs the hit, unlike Play services, which sends it to Google Analytics.
        Log.d("Analytics", name + " " + screenName + " " + hit);
    }
}
