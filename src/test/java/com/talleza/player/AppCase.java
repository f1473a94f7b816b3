/*
 * Base class for the Robolectric tests. Before each test it takes the application, starts Sites on
 * a fresh temporary folder and installs PhoneMediaStore with no file. After each test it closes
 * Phone, stops Sites and drops the database. Tests write files into that folder with file(), which
 * Sites then serves by name, and read what the app started or shows through nextStarted and texts.
 */
package com.talleza.player;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.talleza.player.core.Database;
import com.talleza.player.phone.Phone;
import com.talleza.player.phone.PhoneMediaStore;
import com.talleza.player.phone.Sites;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Runs each test on the phone stand-in against the video sites' stand-in, serving folder. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected Application app;
    private Sites sites;

    @Before
    public void startPhone() throws IOException {
        app = RuntimeEnvironment.getApplication();
        sites = Sites.start(folder.getRoot());
        PhoneMediaStore.install(null);
    }

    @After
    public void closePhone() throws Exception {
        Phone.close();
        sites.stop();
        // The database singleton outlives the test's application: drop it with it.
        Database.getInstance(app).close();
        // Clears the static instance field by reflection so the next test's getInstance builds a
        // new database. The first null passed to set is the receiver, which is unused for a static
        // field.
        Field instance = Database.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected File file(String name, String body) throws IOException {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    protected Intent nextStarted() {
        // Pops the next intent the application started, or null when none is left;
        // VideoHandlerTest relies on that null for failures.
        return shadowOf(app).getNextStartedActivity();
    }

    protected static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        Phone.texts(activity.getWindow().getDecorView(), texts);
        return texts;
    }
}
