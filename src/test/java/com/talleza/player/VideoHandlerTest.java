/*
 * Opens links through VideoHandler and checks the player intent it starts: the player class, the
 * resolved video_url and, for direct links, the server name and media player flag. The @Before
 * method serves the files each resolver's site needs. Failure cases must start nothing, toast a
 * message and log an error event, and a pastebin link instead stores its list and opens
 * MainActivity.
 */
package com.talleza.player;

import android.content.Intent;

import com.talleza.player.core.DbHelper;
import com.talleza.player.phone.Phone;
import com.talleza.player.phone.PhoneMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Each resolver's site, reached through a link opened with VideoHandler. */
public class VideoHandlerTest extends AppCase {

    @Before
    public void siteFolder() throws Exception {
        // Files served by name to the resolvers below: flv for the form-based hosts, an mp4, an
        // m3u8 playlist, two Vk qualities and a live channel.
        file("abc123.flv", "flv");
        file("clip.mp4", "mp4");
        file("live.m3u8", "#EXTM3U");
        file("123_456.480.mp4", "vk");
        file("123_456.240.mp4", "vk");
        file("chan1.flv", "live");
    }

    /** Opens the link and returns the player intent that VideoHandler starts. */
    private Intent handle(String link, String referal) {
        // VideoHandler finishes itself in every case, whether it succeeds or fails.
        assertTrue(Phone.start(Phone.link(link, referal, null)).isFinishing());
        return nextStarted();
    }

    /** Opens the link and checks that it starts nothing, toasts the message and tracks the error. */
    private void assertFails(String link, String referal, int message) {
        // Clearing the log makes index 1 refer to this link's hits, not to an earlier link's.
        ShadowLog.clear();
        assertNull(link, handle(link, referal));
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
        String hit = ShadowLog.getLogsForTag("Tracker").get(1).msg;
        assertTrue(hit, hit.contains("category=error") && hit.contains("action=handler"));
    }

    /**
     * Checks the player class and that video_url matches the whole pattern, then returns the url.
     */
    private static String assertPlayer(Intent player, Class<?> type, String urlPattern) {
        assertEquals(type.getName(), player.getComponent().getClassName());
        String url = player.getStringExtra("video_url");
        assertTrue(url, url.matches(urlPattern));
        return url;
    }

    @Test
    public void directLinkPlaysAsItIsInVitamio() {
        Intent player = handle("http://media.example/clip.mp4", null);
        assertPlayer(player, VitamioPlayerActivity.class, "http://media\\.example/clip\\.mp4");
        assertEquals("DirectLink", player.getStringExtra("server_name"));
        // The extra is a Boolean, so it is compared as an object.
        assertEquals(false, player.getExtras().get("needs_media_player"));
    }

    @Test
    public void mediaUriGivesTheFilePath() throws Exception {
        PhoneMediaStore.install(file("videos.txt", "A,/sdcard/a.mp4,1000,X\nB,/sdcard/b.mp4,2000,Y\n"));
        // Media id 2 picks the second line, b.mp4, which plays in IJKPlayerActivity.
        assertPlayer(handle("content://media/external/video/media/2", null), IJKPlayerActivity.class, "/sdcard/b\\.mp4");
    }

    @Test
    public void kyeurlPassesThroughToVitamio() {
        // A kyeurl link is passed on unchanged to Vitamio.
        assertPlayer(handle("http://kyeurl.ml/live.m3u8", null), VitamioPlayerActivity.class, "http://kyeurl\\.ml/live\\.m3u8");
    }

    @Test
    public void vidspotPostsTheFormAndTakesTheJwConfigFile() {
        // The url must be built from the served abc123.flv, with a key and direct=false.
        assertPlayer(handle("http://vidspot.net/abc123", null), IJKPlayerActivity.class,
                "http://vidspot\\.net/files/abc123\\.flv\\?key=\\w+&direct=false");
    }

    @Test
    public void allmyvideosSendsThePagesFname() {
        assertPlayer(handle("http://allmyvideos.net/abc123", null), IJKPlayerActivity.class,
                "http://allmyvideos\\.net/files/abc123\\.flv\\?key=\\w+&direct=false");
    }

    @Test
    public void streamcloudWaitsThenPosts() {
        assertPlayer(handle("http://streamcloud.eu/abc123", null), IJKPlayerActivity.class,
                "http://streamcloud\\.eu/files/abc123\\.flv\\?key=\\w+");
    }

    @Test
    public void nowvideoUsesTheFilekeyWithThePlayerApi() {
        assertPlayer(handle("http://www.nowvideo.eu/video/abc123", null), IJKPlayerActivity.class,
                "http://www\\.nowvideo\\.eu/files/abc123\\.flv\\?key=\\w+");
    }

    @Test
    public void vkFallsThroughToTheFirstQualityThatAnswers() {
        // Both the 480 and the 240 files are served, and the 480 url is returned.
        assertPlayer(handle("http://vk.com/video123_456", null), IJKPlayerActivity.class,
                "http://cs\\d+\\.vk\\.me/u123/videos/\\w+\\.480\\.mp4");
    }

    @Test
    public void vaughnliveBuildsRtmpFromTokenAndFirstEdge() {
        // The backreference \1 requires the same token in the play url, the app and the tcUrl, all
        // on the first edge of chan1.
        assertPlayer(handle("http://vaughnlive.tv/chan1", null), IJKPlayerActivity.class,
                "rtmp://chan1-1\\.edge\\.vaughnlive\\.tv:1935/live\\?(\\w+)/live_chan1 app=live\\?\\1 pageUrl=http://vaughnlive\\.tv/chan1"
                        + " swfUrl=\\S+ tcUrl=rtmp://chan1-1\\.edge\\.vaughnlive\\.tv:1935/live\\?\\1 conn=S:OK live=1");
    }

    @Test
    public void ucasterAsksTheLoadBalancer() {
        // The pattern has two spaces before live=1, so the spacing must match exactly.
        assertPlayer(handle("http://www.ucaster.eu/live/chan1?id=5", null), IJKPlayerActivity.class,
                "rtmp://edge1\\.ucaster\\.eu/live/chan1\\?id=5 app=live pageUrl=http://www\\.ucaster\\.eu/embedded/chan1/1/620/382 .*"
                        + "tcUrl=rtmp://edge1\\.ucaster\\.eu/live playpath=chan1\\?id=5 conn=S:OK  live=1");
    }

    @Test
    public void c9StreamWithRefererBuildsRtmpWithToken() {
        // With a referer, unlike in RulesTest, C9Stream resolves to an rtmp url with a swf and a
        // token.
        assertPlayer(handle("http://www.9stream.com/embed.php?channel=chan1", "http://sports.example/"), IJKPlayerActivity.class,
                "rtmp://edge1\\.9stream\\.com/live/chan1 swfUrl=http://www\\.9stream\\.com/player/\\w+\\.swf token=\\w+ live=1 conn=S:OK"
                        + " pageUrl=http://www\\.9stream\\.com/embed\\.php\\?channel=chan1");
    }

    @Test
    public void pastebinLinkStoresTheListAndOpensMain() throws Exception {
        // A list with no stations is enough to be stored and named.
        file("sports.json", "{\"name\":\"Sports\",\"author\":\"Ana\",\"url\":\"http://pastebin.com/sports\",\"stations\":[]}");
        Intent main = handle("http://pastebin.com/sports", null);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The stored list comes first and carries the JSON's name.
        assertEquals("Sports", DbHelper.getWiseListLight(app).get(0).name);
    }

    @Test
    public void failingLinkToastsAndStartsNothing() {
        // A referer on a host without a referer lookup resolves to null.
        String[][] links = {{"http://vidspot.net/unknown", null}, {"http://streamcloud.eu/unknown", null},
                {"http://media.example/clip.mp4", "http://ref.example/"}};
        // The vidspot and streamcloud files named here are never served, so those links cannot
        // resolve.
        for (String[] link : links)
            assertFails(link[0], link[1], com.xinplayer.R.string.video_not_found);
    }

    @Test
    public void pastebinListThatCantBeReadToastsAndOpensNothing() throws Exception {
        file("bad.json", "not a list");
        // One link has no file and the other has text that is not JSON; both must toast and store
        // nothing.
        for (String link : new String[]{"http://pastebin.com/missing", "http://pastebin.com/bad"})
            assertFails(link, null, com.xinplayer.R.string.wise_not_found);
        assertTrue(DbHelper.getWiseListLight(app).isEmpty());
    }
}
