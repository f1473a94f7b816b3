/* Stand-in for Vitamio's native library check (a renderer that can't be had here): there is nothing to unpack. */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

    public static boolean checkVitamioLibs(Activity activity) {
        return true;
    }
}
