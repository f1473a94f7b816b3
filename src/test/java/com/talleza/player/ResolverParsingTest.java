/*
 * Calls the Vk, Ucaster and Vaughnlive resolvers directly on links written in each form they
 * accept, against files served from the test folder. It checks both the resolved url and the empty
 * string given when a needed part is absent.
 */
package com.talleza.player;

import com.talleza.player.model.servers.Ucaster;
import com.talleza.player.model.servers.Vaughnlive;
import com.talleza.player.model.servers.Vk;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The link forms each resolver parses, against the video sites' stand-in. */
public class ResolverParsingTest extends AppCase {

    @Test
    public void vkTakesOidAndVidFromEveryLinkForm() throws Exception {
        // Only the 360 quality file exists, so each link form must reach oid 123 and vid 456 for a
        // url to come back; vid 999 has no file and gives an empty string.
        file("123_456.360.mp4", "vk");
        for (String link : new String[]{"http://vk.com/video_ext.php?oid=123&id=456&hash=x&hd=1",
                "http://vk.com/video123_456?hash=abc", "http://vk.com/video123_456%2Fplaylist",
                "http://www.vk.com/video123_456/extra"}) {
            String url = new Vk().getVideoUrl(app, link);
            assertTrue(link + " gave " + url, url.matches("http://cs\\d+\\.vk\\.me/u123/videos/\\w+\\.360\\.mp4"));
        }
        assertEquals("", new Vk().getVideoUrl(app, "http://vk.com/video123_999"));
    }

    @Test
    public void ucasterPrefersPlaypathAndNeedsAnId() {
        // With both a /live/ path and a playPath, the playPath's two?id=2 wins. A lowercase
        // playpath without an id leaves one?id=1 in use, and a link with no id gives an empty
        // string.
        String both = new Ucaster().getVideoUrl(app, "http://www.ucaster.eu/live/one?id=1 playPath=two?id=2 swfUrl=x");
        assertTrue(both, both.startsWith("rtmp://edge1.ucaster.eu/live/two?id=2 app=live pageUrl=http://www.ucaster.eu/embedded/two/"));
        String live = new Ucaster().getVideoUrl(app, "http://www.ucaster.eu/live/one?id=1 playpath=two");
        assertTrue(live, live.contains(" playpath=one?id=1 "));
        assertEquals("", new Ucaster().getVideoUrl(app, "http://www.ucaster.eu/live/one"));
    }

    @Test
    public void vaughnliveTakesTheChannelFromAPlaypath() throws Exception {
        file("chan1.flv", "live");
        String url = new Vaughnlive().getVideoUrl(app, "rtmp://somewhere/live playpath=live_chan1 swfUrl=x");
        assertTrue(url, url.startsWith("rtmp://chan1-1.edge.vaughnlive.tv:1935/live?") && url.contains("/live_chan1 app=live?"));
        assertEquals("", new Vaughnlive().getVideoUrl(app, "rtmp://somewhere/live"));
    }
}
