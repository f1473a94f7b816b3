/* Stand-in for the ijk video view (a renderer that can't be had here); the work is in SourceVideoView. */
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.util.AttributeSet;

import stubs.media.SourceVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoView extends SourceVideoView implements IMediaPlayer {

    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The controller is ignored here, while the ijk view attaches it to show playback controls.
     */
    public void setMediaController(MediaController controller) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    protected void onOpened() {
        if (preparedListener != null)
            preparedListener.onPrepared(this);
    }

    @Override
    protected void onFailed() {
        if (errorListener != null)
            errorListener.onError(this, 1, 0);
    }
}
