/*
 * Stand-in core of the ijk and Vitamio video views (renderers that can't be had here). It decodes
 * nothing: it opens the source as a player does before it buffers and reports whether bytes came.
 */
package stubs.media;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class SourceVideoView extends View {

    private final Handler main = new Handler(Looper.getMainLooper());
    private Uri uri;
    private boolean playing;

    protected SourceVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Opens the source off the main thread, then calls onOpened or onFailed on the main thread,
     * so listeners set after this call still get the result.
     */
    public void setVideoURI(final Uri uri) {
        this.uri = uri;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final boolean opened = open(uri);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (opened)
                            onOpened();
                        else
                            onFailed();
                    }
                });
            }
        });
    }

    private boolean open(Uri uri) {
        try (InputStream in = stream(uri)) {
            return in != null && in.read() != -1;
        } catch (Exception e) {
            return false;
        }
    }

    private InputStream stream(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file"))
            return new FileInputStream(uri.getPath());
        if (scheme.equals("content"))
            return getContext().getContentResolver().openInputStream(uri);
        if (scheme.equals("http") || scheme.equals("https"))
            return new URL(uri.toString()).openStream();
        throw new IOException("Unsupported scheme " + scheme);
    }

    protected abstract void onOpened();

    protected abstract void onFailed();

    public void start() {
        playing = true;
    }

    public void stopPlayback() {
        playing = false;
    }

    public Uri getVideoUri() {
        return uri;
    }

    public boolean isPlaying() {
        return playing;
    }
}
