package com.talleza.player.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.talleza.player.XinApp;

public class Utilities {

    private static final String TAG = "Player";

    /**
     * Logs only in a debug build. Before XinApp has checked the build, nothing is logged.
     */
    public static void log(String message) {
        if (Boolean.TRUE.equals(XinApp.isDebugBuild()))
            Log.d(TAG, message);
    }

    public static boolean haveInternetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
