/* Stand-in for Vitamio's media player (a renderer that can't be had here): start marks its view playing. */
package io.vov.vitamio;

import stubs.media.SourceVideoView;

public class MediaPlayer {

    private final SourceVideoView view;

    public MediaPlayer(SourceVideoView view) {
        this.view = view;
    }

    public void start() {
        view.start();
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }
}
