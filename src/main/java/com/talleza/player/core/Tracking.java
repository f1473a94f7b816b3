/*
 * Both methods fetch the one Tracker held by the XinApp application, so the activity's application
 * must be a XinApp. Each sends a single hit: a screen view under the given name, or an event with
 * category, action, label and value.
 */
package com.talleza.player.core;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.talleza.player.XinApp;

/**
 * Sends screen views and events through the application's shared Tracker.
 */
public class Tracking {

    public static void trackView(Activity activity, String screenName) {
        Tracker tracker = ((XinApp) activity.getApplication()).getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackEvent(Activity activity, String category, String action, String label, long value) {
        Tracker tracker = ((XinApp) activity.getApplication()).getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
                .setLabel(label).setValue(value).build());
    }
}
