package com.talleza.player;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talleza.player.core.Tracking;
import com.talleza.player.util.Utilities;
import com.xinplayer.R;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.MediaController;
import tv.danmaku.ijk.media.widget.VideoView;

/**
 * Plays the "video_url" extra through the ijk VideoView. When online and "show_ads" allows it, an
 * interstitial ad is shown first. In that case playback starts on the resume that follows the ad.
 */
public class IJKPlayerActivity extends ActionBarActivity {

    private VideoView mVideoView;

    private Boolean bannerShowed = false;

    private String videoUrl = "";

    private Boolean showAds =  true;
    @Override
    public void onCreate(Bundle icicle) {

        // Keeps the screen on while this activity's window is visible, so it doesn't dim during
        // playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(icicle);

        this.setContentView(R.layout.activity_player);

        mVideoView = (VideoView)findViewById(R.id.surface_view);

        // Extras are required here. "show_ads" is read as a string, so an absent extra means ads
        // on, and only "true" (any case) keeps them on.
        Bundle b = getIntent().getExtras();
        this.videoUrl = b.getString("video_url");
        this.showAds = Boolean.parseBoolean(b.getString("show_ads", "true"));


        Utilities.log("VideoUrl start IJK");
        Tracking.trackView(this, "IJK Player Ads " + this.showAds);

    }

    @Override
    public void onResume() {
        super.onResume();
        // bannerShowed stays false when offline or when ads are off, so every resume goes through
        // showBanner, which then plays at once. After an ad loads, closing it resumes this
        // activity with bannerShowed true, and that resume starts playback.
        if(!bannerShowed) {
            showBanner();
        }else{
            playVideo();
        }

    }

    /**
     * Toggles the system bars.
     */
    @SuppressLint("NewApi")
    public void toggleHideyBar() {

        // The UI options currently enabled are represented by a bitfield.
        // getSystemUiVisibility() gives us that bitfield.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        // Each flag is XOR-toggled, so a second call restores the bars the first call hid.
        int newUiOptions = uiOptions;

        // Navigation bar hiding:  Backwards compatible to ICS.
        if (Build.VERSION.SDK_INT >= 14) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        // Status bar hiding: Backwards compatible to Jellybean
        if (Build.VERSION.SDK_INT >= 16) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        // Sticky immersive mode: this flag doesn't do anything by itself, it only augments the
        // behavior of HIDE_NAVIGATION and FLAG_FULLSCREEN. All three flags are toggled together.
        if (Build.VERSION.SDK_INT >= 18) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    private void playVideo() {

        mVideoView.setVideoURI(Uri.parse(this.videoUrl));
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.requestFocus();


        // The loader is hidden and playback started 200 ms after preparation. The system bars are
        // toggled once per prepare.
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final IMediaPlayer mMediaPlayer) {

                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.load).setVisibility(View.GONE);
                        mMediaPlayer.start();
                        toggleHideyBar();

                    }
                }, 200);
            }
        });

        // Returning true marks the error as handled. The failed URL is tracked before the activity
        // closes.
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {


            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Tracking.trackEvent(IJKPlayerActivity.this, "error","ijk", ""+videoUrl , 0);
                Toast toast = Toast.makeText(IJKPlayerActivity.this, getString(R.string.video_not_found), Toast.LENGTH_LONG);
                toast.show();
                finish();

                return true;
            }
        });
    }

    /**
     * With no connection or ads disabled, playback starts immediately and no ad is requested.
     */
    private void showBanner() {
        if(Utilities.haveInternetConnection(getApplicationContext()) && showAds) {



// Create the interstitial.
            final InterstitialAd interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

// Create ad request.
            AdRequest adRequest = new AdRequest.Builder().build();

// Begin loading your interstitial.
            interstitial.loadAd(adRequest);

// Set the ad listener to use your callbacks.
            interstitial.setAdListener(new AdListener() {


                // Called when an ad is successfully received.
                @Override
                public void onAdLoaded() {
                    // This flag makes the resume after the ad is dismissed call playVideo. The
                    // callback itself does not start playback.
                    interstitial.show();
                    bannerShowed = true;
                }

                // Called when an ad request failed.
                @Override
                public void onAdFailedToLoad(int error) {
                    // See ErrorCodes for a list of possible ErrorCodes.
                    bannerShowed = true;
                    // No ad is shown, so onResume won't start the video
                    playVideo();
                }

                // Called when an ad is shown.
                @Override
                public void onAdOpened() {
                    bannerShowed = true;
                }

                // Called when the user is about to return
                // to the app after tapping on an ad.
                @Override
                public void onAdClosed() {
                    bannerShowed = true;
                }
            });
        }else{
            playVideo();
        }
    }

    @Override
    public void onBackPressed() {


            // The activity is finished and playback stopped before the default back handling runs.
            finish();
            if (mVideoView != null) {
                mVideoView.stopPlayback();
            }


            super.onBackPressed();

    }

}
