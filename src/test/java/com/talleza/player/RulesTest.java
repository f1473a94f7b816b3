/*
 * Runs without Robolectric. Checks which resolver Video.getVideoClass picks, the Pastebin and
 * C9Stream parsing that needs no network, and the Matches helpers.
 */
package com.talleza.player;

import com.talleza.player.model.Video;
import com.talleza.player.model.servers.C9Stream;
import com.talleza.player.model.servers.DirectLink;
import com.talleza.player.model.servers.Pastebin;
import com.talleza.player.model.servers.Vidspot;
import com.talleza.player.model.servers.Vk;
import com.talleza.player.util.Matches;

import org.junit.Test;

import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules that need no phone: resolver choice and the parsing that takes no network. */
public class RulesTest {

    @Test
    public void getVideoClassPrefersDirectFilesThenTheFirstHostPattern() {
        // A file extension wins over the host, so a .mp4 on vidspot or a .flv on vk goes to
        // DirectLink.
        assertTrue(Video.getVideoClass("http://vidspot.net/abc.mp4") instanceof DirectLink);
        assertTrue(Video.getVideoClass("http://vk.com/video1_2.flv") instanceof DirectLink);
        // Both Vidspot's and Pastebin's patterns match: Vidspot comes first.
        assertTrue(Video.getVideoClass("http://pastebin.com/vidspot.net/abc") instanceof Vidspot);
        assertTrue(Video.getVideoClass("http://vk.com/video1_2") instanceof Vk);
        // Unknown hosts and a null url also fall back to DirectLink.
        assertTrue(Video.getVideoClass("http://example.com/page") instanceof DirectLink);
        assertTrue(Video.getVideoClass(null) instanceof DirectLink);
    }

    @Test
    public void pastebinTakesTheIdOfRawAndPlainLinks() {
        assertEquals("http://pastebin.com/raw.php?i=abc", new Pastebin().getVideoUrl(null, "http://pastebin.com/raw.php?i=abc"));
        // The raw form and the plain form both give the raw.php url with the same id.
        assertEquals("http://pastebin.com/raw.php?i=xyz", new Pastebin().getVideoUrl(null, "http://pastebin.com/xyz"));
    }

    @Test
    public void c9StreamResolvesOnlyWithAReferer() {
        // A link without a referer resolves to an empty string, and a null context is enough here.
        assertEquals("", new C9Stream().getVideoUrl(null, "http://www.9stream.com/embed.php?channel=chan1"));
    }

    @Test
    public void matchesTakeOnlyTheWholeString() {
        Pattern p = Pattern.compile("(.*)vidspot\\.net/([0-9a-zA-Z]+)(.*)");
        // Group 2 stops at the dot, so abc.html gives abc; a string the pattern does not match
        // gives an empty string, not null.
        assertEquals("abc", Matches.returnMatch("http://vidspot.net/abc.html", p, 2));
        assertEquals("", Matches.returnMatch("http://example.com/abc", p, 2));
        assertTrue(Matches.testMatches("http://vidspot.net/abc", Vidspot.server, "Vidspot"));
        // A bare host with nothing after it fails Vidspot's pattern.
        assertFalse(Matches.testMatches("http://vidspot.net", Vidspot.server, "Vidspot"));
    }
}
