/*
 * Checks LocalVideoAdapter's duration text, FileUtils.writeToFile replacing a file, and how
 * Network reports an error status and an address nothing listens on.
 */
package com.talleza.player;

import android.widget.GridView;
import android.widget.TextView;

import com.talleza.player.adapters.LocalVideoAdapter;
import com.talleza.player.model.LocalVideo;
import com.talleza.player.util.FileUtils;
import com.talleza.player.util.Network;
import com.xinplayer.R;

import org.junit.Test;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The helpers the jobs rest on: durations, files and the network's failures. */
public class SupportTest extends AppCase {

    @Test
    public void durationIsPaddedAndHoursWrapAt24() {
        long[] durations = {0, 5000, 3723000, 45296000, 90000000};
        // Milliseconds become HH:MM:SS: 45296000 ms is 12 h 34 min 56 s, and 90000000 ms is 25 h,
        // shown as 01 because hours wrap at 24.
        String[] texts = {"00:00:00", "00:00:05", "01:02:03", "12:34:56", "01:00:00"};
        ArrayList<LocalVideo> videos = new ArrayList<LocalVideo>();
        for (long duration : durations) {
            LocalVideo v = new LocalVideo();
            v.title = "v";
            v.duration = duration;
            videos.add(v);
        }
        LocalVideoAdapter adapter = new LocalVideoAdapter(app, videos);
        for (int i = 0; i < texts.length; i++) {
            TextView duration = (TextView) adapter.getView(i, null, new GridView(app)).findViewById(R.id.videoDuration);
            assertEquals(texts[i], duration.getText().toString());
        }
    }

    @Test
    public void writeToFileReplacesTheFileAndReturnsItsPath() throws Exception {
        String first = FileUtils.writeToFile("lists", "a.json", "first text");
        // The second, shorter text must replace the first entirely, leaving no tail of "first
        // text".
        String second = FileUtils.writeToFile("lists", "a.json", "two");
        assertEquals(first, second);
        assertEquals("two", new String(Files.readAllBytes(new File(second).toPath()), "UTF-8"));
    }

    @Test
    public void errorStatusAndUnreachableAddressFailAsCallersExpect() throws Exception {
        int closedPort;
        // Binds a free port and closes it at once, so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // A missing file gives an error status from the served folder, and the closed port gives
        // an IOException; checkUrl returns false for both, and Get throws unchecked.
        for (String url : new String[]{"http://media.example/missing.mp4", "http://127.0.0.1:" + closedPort + "/"}) {
            assertFalse(Network.checkUrl(url));
            try {
                Network.Get(url);
                fail("Get " + url);
            } catch (RuntimeException expected) {
            }
        }
        file("clip.mp4", "mp4");
        // Once the file exists, the same host answers 200.
        assertTrue(Network.checkUrl("http://media.example/clip.mp4"));
    }
}
