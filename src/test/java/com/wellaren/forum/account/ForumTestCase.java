/*
 * Base for Robolectric screen tests against a local ForumServer: one server per test class starts
 * on a free port from the forum data file, and before each test the app's ForumUrl is pointed at
 * it. Helpers count session loads through a subclass put in app.forumSession, wait for background
 * results by idling the main looper, and read or click a card's rows by label.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Net.Dev.inc.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.manager.ForumSession;

import forumserver.ForumServer;

import org.json.JSONException;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric against the forum server stand-in, started on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestCase {
    /**
     * Static, so every test of the class shares one server and its sessions.
     */
    static ForumServer server;
    ApplicationContext app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through port().
        server = ForumServer.start(0, Paths.get("stubs/forum-server/forum.txt"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        app.metadataManager.metadata.ForumUrl = "http://localhost:" + server.port();
    }

    /** Counts the account loads (initSession) in [0] and the statistics loads in [1]. */
    int[] countLoads() {
        // An array because the anonymous subclass can only capture effectively final locals; the
        // caller reads the counts as they grow.
        int[] loads = {0, 0};
        app.forumSession = new ForumSession(app.metadataManager.metadata) {
            @Override
            public void initSession(long moduleId) throws IOException, JSONException {
                // Counted before super runs, so a load that throws still counts.
                loads[0]++;
                super.initSession(moduleId);
            }

            @Override
            public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
                loads[1]++;
                return super.getStatistics(moduleId);
            }
        };
        return loads;
    }

    /** Idles the main looper until the background work has made the condition true. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of running queued main-looper tasks then sleeping 10 ms, about five
        // seconds of sleep, stopping once the condition holds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The shown card's rows, by their labels. */
    static List<String> rows(Activity activity, int cardId) {
        return texts(activity, cardId, R.id.row_label);
    }

    /** The texts of the view with the id in each row of the shown card. */
    static List<String> texts(Activity activity, int cardId, int textId) {
        List<String> texts = new ArrayList<>();
        // The card must exist or this is null; only its direct children are checked, and those
        // without the text view are skipped.
        ViewGroup card = activity.findViewById(cardId);
        for (int i = 0; i < card.getChildCount(); i++) {
            TextView text = card.getChildAt(i).findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    static void click(Activity activity, int cardId, String label) {
        ViewGroup card = activity.findViewById(cardId);
        for (int i = 0; i < card.getChildCount(); i++) {
            View row = card.getChildAt(i);
            TextView text = row.findViewById(R.id.row_label);
            if (text != null && text.getText().toString().equals(label)) {
                row.performClick();
                return;
            }
        }
        // Reached only when no row's label matches exactly, failing the test.
        throw new AssertionError("No row " + label);
    }
}
