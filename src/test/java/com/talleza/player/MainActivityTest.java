/*
 * Drives MainActivity under Robolectric. It covers the saved lists and phone videos the activity
 * shows, the refresh on WiseListRefresh, the tap path from list to stations to VideoHandler and
 * back, the tap on a local video, and leaving while the videos still load. saveList stores the
 * same four stations each time, two of them without a url, so the station view must show only Nine
 * and Clip.
 */
package com.talleza.player;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.talleza.player.core.DbHelper;
import com.talleza.player.events.WiseListRefresh;
import com.talleza.player.model.servers.json.Wise;
import com.talleza.player.phone.Phone;
import com.talleza.player.phone.PhoneMediaStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppCase {

    private void saveList(String name, String url) {
        Wise wise = new Wise();
        wise.name = name;
        wise.url = url;
        wise.stations.add(station("Nine", "http://www.9stream.com/embed.php?channel=chan1", "http://sports.example/"));
        wise.stations.add(station("Broken", "", ""));
        wise.stations.add(station("Lost", null, ""));
        wise.stations.add(station("Clip", "http://media.example/clip.mp4", ""));
        DbHelper.saveWiseList(app, wise);
    }

    private static Wise.Station station(String name, String url, String referer) {
        Wise.Station s = new Wise.Station();
        s.name = name;
        s.url = url;
        s.referer = referer;
        return s;
    }

    @Test
    public void startShowsPhoneVideosAndSavedListsAndRefreshesOnEvent() throws Exception {
        // Each line holds a title, a path and a duration in milliseconds; 3723000 ms is 1 h 2 min
        // 3 s, shown as 01:02:03, and 5000 ms is shown as 00:00:05.
        PhoneMediaStore.install(file("videos.txt", "Holiday,/sdcard/holiday.mp4,3723000,Movies\nBirthday,/sdcard/b.mp4,5000,Camera\n"));
        saveList("Sports", "http://pastebin.com/sports");

        Activity main = Phone.launch();
        assertTrue(main instanceof MainActivity);
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Sports", "Holiday", "01:02:03", "Birthday", "00:00:05")));

        saveList("News", "http://pastebin.com/news");
        // The post is delivered on this thread before it returns, so the new list can be read
        // right away.
        EventBus.getDefault().post(new WiseListRefresh());
        assertTrue(texts(main).contains("News"));
    }

    @Test
    public void listTapShowsStationsWithUrlAndStationTapOpensHandlerWithReferal() {
        saveList("Sports", "http://pastebin.com/sports");
        Activity main = Phone.launch();

        Phone.press(main, "Sports");
        List<String> texts = texts(main);
        assertTrue(texts.contains("Nine") && texts.contains("Clip"));
        // Sports is gone because the adapter was replaced by one holding the station names.
        assertFalse(texts.contains("Broken") || texts.contains("Lost") || texts.contains("Sports"));

        Phone.press(main, "Nine");
        Intent handler = nextStarted();
        assertEquals(VideoHandler.class.getName(), handler.getComponent().getClassName());
        assertEquals("http://www.9stream.com/embed.php?channel=chan1", handler.getDataString());
        // The referer travels in the extra named referal, with the station url as the intent's
        // data.
        assertEquals("http://sports.example/", handler.getStringExtra("referal"));

        main.onBackPressed();
        assertTrue(texts(main).contains("Sports"));
        // Back from the stations shows the lists again and must not finish the activity.
        assertFalse(main.isFinishing());
    }

    @Test
    public void localVideoTapOpensIjkPlayerWithPathAndNoAds() throws Exception {
        PhoneMediaStore.install(file("videos.txt", "Holiday,/sdcard/holiday.mp4,3723000,Movies\n"));
        Activity main = Phone.launch();

        Phone.press(main, "Holiday");
        Intent player = nextStarted();
        assertEquals(IJKPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("/sdcard/holiday.mp4", player.getStringExtra("video_url"));
        // show_ads is the string "false", not a boolean.
        assertEquals("false", player.getStringExtra("show_ads"));
    }

    @Test
    public void leavingWhileThePhoneVideosLoadCrashesNothing() throws Exception {
        PhoneMediaStore.install(file("videos.txt", "Holiday,/sdcard/holiday.mp4,3723000,Movies\n"));
        // The phone's videos are read only once the app has been left.
        final CountDownLatch left = new CountDownLatch(1);
        // The serial executor runs one task at a time, so this blocking task holds back any task
        // the activity queues until the latch opens after destroy.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    left.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler phone = Thread.getDefaultUncaughtExceptionHandler();
        // A crash on another thread would not fail the test thread, so uncaught exceptions are
        // collected here and checked at the end.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                crashes.add(e);
            }
        });
        try {
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            left.countDown();
            // Runs what was queued, now against a destroyed activity.
            Phone.settle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(phone);
        }
        // Comparing with an empty list prints any collected throwables when the test fails.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }
}
