/* Stand-in for Vitamio's media controller (a renderer's control that can't be had here): it shows nothing. */
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController {

    public MediaController(Context context) {
    }
}
