/*
 * Caches at startup whether the installed package is debuggable and lazily builds one shared
 * analytics tracker. isDebugBuild(Context) fills a static Boolean once; the no-argument
 * isDebugBuild only returns that cache. getTracker is synchronized so concurrent first calls build
 * a single tracker.
 */
package com.talleza.player;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.talleza.player.util.Utilities;

public class XinApp extends Application {
    // The following line should be changed to include the correct property id.
    private static final String PROPERTY_ID = "UA-00000000-0";
    /**
     * null means not yet computed.
     */
    private static Boolean isDebugBuild = null;

    Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        // Fills the cache early so isDebugBuild() returns a value afterwards.
        isDebugBuild(getApplicationContext());

    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
    synchronized public Tracker getTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Sends queued hits every 15 seconds.
            GoogleAnalytics.getInstance(this).setLocalDispatchPeriod(15);
            mTracker = analytics.newTracker(PROPERTY_ID);
            mTracker.enableAdvertisingIdCollection(true);
        }
        return mTracker;
    }

    public static Boolean isDebugBuild() {

        // Returns null before the Context overload has run; unboxing that would throw.
        return isDebugBuild;
    }

    public static Boolean isDebugBuild(Context mContext) {
        if(isDebugBuild == null) {

            Context context = mContext.getApplicationContext();
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo pi = manager.getPackageInfo(context.getPackageName(), 0);

                // Bit test: true only when the manifest's debuggable flag is set.
                isDebugBuild = (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            } catch (Exception nnfe) {
                nnfe.printStackTrace();
                // A lookup failure is cached as a release build and not retried.
                isDebugBuild = false;
            }

        }

        // Logs on every call in debug mode, not only the first.
        if(isDebugBuild)
            Utilities.log("App is in debug mode");

        return isDebugBuild;
    }

}
