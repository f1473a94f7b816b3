/* Stand-in for the ijk media controller (a renderer's control that can't be had here): it shows nothing. */
package tv.danmaku.ijk.media.widget;

import android.content.Context;

public class MediaController {

    public MediaController(Context context) {
    }
}
