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

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

/**
 * Plays the "video_url" extra through Vitamio. Playback starts only from showBanner: with no ads,
 * when the ad fails to load, or after the ad closes.
 */
public class VitamioPlayerActivity extends ActionBarActivity {

    private VideoView mVideoView;
    private Boolean bannerShowed = false;

    // Set once playVideo has run, so a resume after the ad restarts what onPause stopped.
    private Boolean videoOpened = false;

    private String videoUrl = "";

    private Boolean showAds =  true;
    @Override
    public void onCreate(Bundle icicle) {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(icicle);
        // If the library check fails, onCreate stops here. The layout, mVideoView and the extras
        // are then never set.
        if (!LibsChecker.checkVitamioLibs(this))
            return;

        this.setContentView(R.layout.activity_vitamio_player);

        mVideoView = (VideoView)findViewById(R.id.surface_view);


        Bundle b = getIntent().getExtras();
        this.videoUrl = b.getString("video_url");
        // An absent "show_ads" extra means ads on. Only "true" (any case) keeps them on.
        this.showAds = Boolean.parseBoolean(b.getString("show_ads", "true"));

        Utilities.log("VideoUrl start Vitamio");

        Tracking.trackView(this, "Vitamio Player Ads " + this.showAds);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Once an ad has loaded, bannerShowed is true and a resume plays again only a video that
        // onPause stopped; the first playback comes from onAdClosed. A failed ad leaves the flag
        // false, so the next resume requests the ad again.
        if(!bannerShowed) {
            showBanner();
        }else if(videoOpened){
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


        Utilities.log("VideoUrl start playVideo");
        videoOpened = true;
        // The system bars are toggled before the source is set, unlike the ijk player, which
        // toggles them after preparation.
        toggleHideyBar();


        mVideoView.setVideoURI(Uri.parse(this.videoUrl));
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.requestFocus();

        // 2048 * 1024 = 2,097,152.
        mVideoView.setBufferSize(2048*1024);


        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mMediaPlayer) {

                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.load).setVisibility(View.GONE);

                    }
                }, 200);

                mMediaPlayer.start();
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                        Tracking.trackEvent(VitamioPlayerActivity.this, "error","vitamio", ""+videoUrl , 0);
                        Toast toast = Toast.makeText(VitamioPlayerActivity.this, getString(R.string.video_not_found), Toast.LENGTH_LONG);
                        toast.show();
                        finish();
                        return true;
            }
        });
    }

    private void showBanner() {
        if(Utilities.haveInternetConnection(getApplicationContext()) && showAds) {



// Create the interstitial.
            final InterstitialAd interstitial = new InterstitialAd(this);
            // The interstitial is loaded before playVideo runs, so onPause stopping playback can't
            // interrupt a video that is already playing.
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
                    interstitial.show();
                    bannerShowed = true;
                }

                // Called when an ad request failed.
                @Override
                public void onAdFailedToLoad(int error) {
                    // See ErrorCodes for a list of possible ErrorCodes.
                    playVideo();
                }

                // Called when an ad is shown.
                @Override
                public void onAdOpened() {

                }



                // Called when the user is about to return
                // to the app after tapping on an ad.
                @Override
                public void onAdClosed() {
                    // Playback after the ad comes from here, not from onResume.
                    playVideo();
                }
            });
        }else{
            playVideo();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops on every pause. The next resume restarts it, through showBanner while
        // bannerShowed is still false.
        mVideoView.stopPlayback();
    }
}
