/* Stand-in for Vitamio's video view (a renderer that can't be had here); the work is in SourceVideoView. */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;
import stubs.media.SourceVideoView;

public class VideoView extends SourceVideoView {

    private final MediaPlayer player = new MediaPlayer(this);
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The controller is ignored here, while Vitamio's view attaches it to show playback controls.
     */
    public void setMediaController(MediaController controller) {
    }

    public void setBufferSize(int size) {
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    protected void onOpened() {
        if (preparedListener != null)
            preparedListener.onPrepared(player);
    }

    @Override
    protected void onFailed() {
        if (errorListener != null)
            errorListener.onError(player, 1, 0);
    }
}
