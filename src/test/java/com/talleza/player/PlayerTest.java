/*
 * Runs IJKPlayerActivity and VitamioPlayerActivity on a clip served from the test folder and on a
 * url nothing serves. A playable source must play with the loading view hidden and a screen view
 * whose name carries the ads setting. An unopenable one must finish with a toast and an error
 * event, and back or pause must stop playback.
 */
package com.talleza.player;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.talleza.player.phone.Phone;
import com.xinplayer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.media.SourceVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Both players, on sources served by the video sites' stand-in. */
public class PlayerTest extends AppCase {

    private Intent play(Class<? extends Activity> player, String url, String showAds) {
        Intent intent = new Intent(app, player).putExtra("video_url", url);
        // A null showAds leaves the extra out, which the players treat as ads on: the screen names
        // then end in Ads true.
        return showAds == null ? intent : intent.putExtra("show_ads", showAds);
    }

    private static SourceVideoView video(Activity player) {
        return (SourceVideoView) player.findViewById(R.id.surface_view);
    }

    /**
     * With ads allowed (and a connection) the ad stand-in answers no fill and the player goes on;
     * with ads off it plays without one.
     */
    private void assertPlays(Class<? extends Activity> type, String showAds, String screen) throws Exception {
        // Serves clip.mp4 so that the media url answers.
        file("clip.mp4", "mp4");
        Activity player = Phone.start(play(type, "http://media.example/clip.mp4", showAds));
        assertEquals("http://media.example/clip.mp4", String.valueOf(video(player).getVideoUri()));
        assertTrue(video(player).isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.load).getVisibility());
        // The first Tracker log is the screen view hit.
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("screen=" + screen));
    }

    private void assertUnopenableSourceClosesWithToast(Class<? extends Activity> type, String action) {
        // missing.mp4 is never written, so the source cannot be opened.
        Activity player = Phone.start(play(type, "http://media.example/missing.mp4", "false"));
        assertTrue(player.isFinishing());
        assertEquals(app.getString(R.string.video_not_found), ShadowToast.getTextOfLatestToast());
        // The second Tracker log is the error event, which carries the player name in action and
        // the file name.
        String hit = ShadowLog.getLogsForTag("Tracker").get(1).msg;
        assertTrue(hit, hit.contains("action=" + action) && hit.contains("category=error") && hit.contains("missing.mp4"));
    }

    @Test
    public void ijkPlaysAfterTheAdsNoFill() throws Exception {
        assertPlays(IJKPlayerActivity.class, null, "IJK Player Ads true");
    }

    @Test
    public void ijkWithAdsOffPlaysWithoutAnAd() throws Exception {
        assertPlays(IJKPlayerActivity.class, "false", "IJK Player Ads false");
    }

    @Test
    public void ijkUnopenableSourceToastsTracksAndCloses() {
        assertUnopenableSourceClosesWithToast(IJKPlayerActivity.class, "ijk");
    }

    @Test
    public void ijkBackStopsPlayback() throws Exception {
        file("clip.mp4", "mp4");
        Activity player = Phone.start(play(IJKPlayerActivity.class, "http://media.example/clip.mp4", "false"));
        assertTrue(video(player).isPlaying());
        player.onBackPressed();
        assertFalse(video(player).isPlaying());
        assertTrue(player.isFinishing());
    }

    @Test
    public void vitamioPlaysAfterTheAdsNoFill() throws Exception {
        assertPlays(VitamioPlayerActivity.class, null, "Vitamio Player Ads true");
    }

    @Test
    public void vitamioWithAdsOffPlaysWithoutAnAd() throws Exception {
        assertPlays(VitamioPlayerActivity.class, "false", "Vitamio Player Ads false");
    }

    @Test
    public void vitamioUnopenableSourceToastsTracksAndCloses() {
        assertUnopenableSourceClosesWithToast(VitamioPlayerActivity.class, "vitamio");
    }

    @Test
    public void vitamioPauseStopsPlayback() throws Exception {
        file("clip.mp4", "mp4");
        // The controller drives the lifecycle step by step, so pause can be called on its own.
        ActivityController<VitamioPlayerActivity> controller = Robolectric.buildActivity(VitamioPlayerActivity.class,
                play(VitamioPlayerActivity.class, "http://media.example/clip.mp4", "false")).setup();
        // Lets queued work run so that the video has started before it is checked.
        Phone.settle();
        assertTrue(video(controller.get()).isPlaying());
        controller.pause();
        assertFalse(video(controller.get()).isPlaying());
        // Finishes the lifecycle the controller started.
        controller.stop().destroy();
    }
}
