/*
 * Stand-in for the phone (a device that can't be had here): it starts the app on Robolectric, its
 * host, as the launcher or another app would, follows each activity that gets started and prints
 * what every screen shows. It is how the app is run here (the README's start command), not a test.
 *
 *   mvn -q test -Dtest=Phone [-Dlink=URL [-Dreferal=R] [-Dtype=wise]] [-Dtap="text|text"]
 *       [-Dmedia=videos.txt] [-Dsites=folder]
 */
package com.talleza.player.phone;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.xinplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.media.SourceVideoView;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Phone {

    private static final List<ActivityController<? extends Activity>> started = new ArrayList<ActivityController<? extends Activity>>();
    private static int toastsShown = 0;
    private static int hitsLogged = 0;

    @Test
    public void run() throws Exception {
        String media = System.getProperty("media");
        PhoneMediaStore.install(media == null ? null : new File(media));
        Sites sites = Sites.start(new File(System.getProperty("sites", ".")));
        try {
            String link = System.getProperty("link");
            Activity screen = link == null ? launch() : open(link, System.getProperty("referal"), System.getProperty("type"));
            String taps = System.getProperty("tap");
            if (taps != null)
                for (String text : taps.split("\\|")) {
                    if (screen == null)
                        throw new IllegalStateException("No screen is open to tap \"" + text + "\"");
                    screen = tap(screen, text);
                }
        } finally {
            close();
            sites.stop();
        }
    }

    /** Starts the launcher activity of the app, as the launcher does. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Opens a link with the activity that handles it, as a browser or another app does. */
    public static Activity open(String link, String referal, String type) {
        return follow(link(link, referal, type));
    }

    /** The intent with which a browser or another app opens a link. */
    public static Intent link(String link, String referal, String type) {
        Application app = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String mimeType = "content".equals(uri.getScheme()) ? app.getContentResolver().getType(uri) : null;
        if ("file".equals(uri.getScheme()))
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(link));
        intent.setDataAndType(uri, mimeType);
        intent.setPackage(app.getPackageName());
        if (referal != null)
            intent.putExtra("referal", referal);
        if (type != null)
            intent.putExtra("type", type);
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null)
            throw new IllegalStateException("No activity opens " + link);
        return intent.setClassName(app.getPackageName(), info.activityInfo.name);
    }

    /** Taps the first list or grid item of the screen that shows the text, then follows. */
    public static Activity tap(Activity screen, String text) {
        press(screen, text);
        Activity next = follow(null);
        return next == null ? screen : next;
    }

    /** Taps the first list or grid item of the screen that shows the text. */
    public static void press(Activity screen, String text) {
        List<AdapterView<?>> lists = new ArrayList<AdapterView<?>>();
        lists(screen.getWindow().getDecorView(), lists);
        for (AdapterView<?> list : lists) {
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View item = adapter.getView(i, null, list);
                List<String> texts = new ArrayList<String>();
                texts(item, texts);
                if (texts.contains(text)) {
                    System.out.println("-- tap \"" + text + "\"");
                    list.performItemClick(item, i, adapter.getItemId(i));
                    return;
                }
            }
        }
        throw new IllegalStateException("No item shows \"" + text + "\" on " + screen.getClass().getSimpleName());
    }

    /**
     * Starts the intent's activity (none: only what the current screen started), then each
     * activity that gets started, until nothing new happens. Returns the last screen still open.
     */
    public static Activity follow(Intent intent) {
        settle();
        Activity current = null;
        if (intent == null)
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null) {
            Activity activity = start(intent);
            if (!activity.isFinishing())
                current = activity;
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return current;
    }

    /** Starts the intent's activity, lets it settle and prints its screen. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            settle();
            print(controller.get());
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes every activity that was started, as the phone does when the app is swiped away. */
    public static void close() {
        for (ActivityController<? extends Activity> controller : started)
            controller.pause().stop().destroy();
        started.clear();
        toastsShown = 0;
        hitsLogged = 0;
    }

    /** Runs the main looper, delayed tasks included, until no background task is left. */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 60000;
        int quiet = 0;
        while (quiet < 2 && System.currentTimeMillis() < end) {
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closed)" : ""));
        Intent intent = activity.getIntent();
        if (intent.getData() != null)
            System.out.println("   data: " + intent.getData());
        if (intent.getExtras() != null)
            for (String key : intent.getExtras().keySet())
                System.out.println("   extra " + key + ": " + intent.getExtras().get(key));
        List<String> texts = new ArrayList<String>();
        texts(activity.getWindow().getDecorView(), texts);
        for (String text : texts)
            System.out.println("   shows: " + text);
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toasts.size() > toastsShown)
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        toastsShown = toasts.size();
        View view = activity.findViewById(R.id.surface_view);
        if (view instanceof SourceVideoView) {
            SourceVideoView video = (SourceVideoView) view;
            System.out.println("   video: " + video.getVideoUri() + (video.isPlaying() ? " (playing)"
                    : activity.isFinishing() ? " (closed with an error)" : " (not playing)"));
        }
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Tracker");
        for (; hitsLogged < hits.size(); hitsLogged++)
            System.out.println("   tracked: " + hits.get(hitsLogged).msg);
    }

    /** The texts that a view shows, list and grid items included. */
    public static void texts(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++)
                texts(adapter.getView(i, null, (ViewGroup) view), out);
        } else if (view instanceof TextView) {
            if (((TextView) view).getText().length() > 0)
                out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void lists(View view, List<AdapterView<?>> out) {
        if (view instanceof AdapterView && view.getVisibility() == View.VISIBLE)
            out.add((AdapterView<?>) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                lists(((ViewGroup) view).getChildAt(i), out);
    }
}
