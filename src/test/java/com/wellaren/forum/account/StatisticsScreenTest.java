/*
 * Tests the statistics screen for module 1 in two ways. The first loads from the shared server and
 * checks the six row labels, the first four values, a hidden empty view and the white refresh
 * icon. The second puts in a session whose getStatistics hands out queued replies in order. It
 * then checks number grouping, truncation with the full value toasted on click, and the black icon
 * on a white action bar. It also checks that each failed or empty refresh leaves the empty view
 * shown, with a toast only for a reply's message.
 */
package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.Net.Dev.inc.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.manager.ForumSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class StatisticsScreenTest extends ForumTestCase {

    private Activity start() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // options menu exists for the icon checks.
        return Robolectric.buildActivity(ForumStatisticsActivity.class,
                new Intent().putExtra("ARG_MODULE_ID", 1L)).setup().get();
    }

    private static void awaitShown(Activity activity, int viewId) throws InterruptedException {
        await(() -> activity.findViewById(viewId).getVisibility() == View.VISIBLE);
    }

    private static List<String> values(Activity activity) {
        return texts(activity, R.id.card_statistics_stats, R.id.row_value);
    }

    @Test
    public void listsTheForumsStatisticsFromTheServer() throws Exception {
        Activity screen = start();
        awaitShown(screen, R.id.card_statistics_stats);
        assertEquals(asList("Threads", "Posts", "Members", "Active members", "Users online", "Guests online"),
                rows(screen, R.id.card_statistics_stats));
        // Only four values are compared: the last two count the server's sessions, which every
        // cookie-less request adds to and which other tests of the class share.
        assertEquals(asList("2", "3", "3", "2"), values(screen).subList(0, 4));
        assertEquals(View.GONE, screen.findViewById(R.id.empty).getVisibility());
        assertEquals(R.drawable.ic_refresh_white_24dp,
                shadowOf(shadowOf(screen).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
    }

    @Test
    public void rowsFollowTheRulesAndFailuresShowTheEmptyView() throws Exception {
        List<ForumSession.ServiceResult<ForumStatistics>> replies = new ArrayList<>();
        app.forumSession = new ForumSession(app.metadataManager.metadata) {
            @Override
            public ServiceResult<ForumStatistics> getStatistics(long moduleId) {
                // Hands out the queued replies front to back without contacting the server; a call
                // beyond the queue throws IndexOutOfBoundsException.
                return replies.remove(0);
            }
        };
        ForumStatistics numbers = new ForumStatistics();
        numbers.totalThreads = 1234567L;
        numbers.totalMembers = Long.MAX_VALUE;
        numbers.guestOnline = 0L;
        replies.add(reply(true, null, numbers));
        replies.add(reply(false, "Sign in to see the forum's statistics", null));
        replies.add(reply(true, null, new ForumStatistics()));
        replies.add(reply(false, null, null));
        app.metadataManager.metadata.ActionBarBgColor = "#FFFFFF";
        Activity screen = start();

        awaitShown(screen, R.id.card_statistics_stats);
        assertEquals(asList("Threads", "Members", "Guests online"), rows(screen, R.id.card_statistics_stats));
        // 1234567 is grouped as "1,234,567"; Long.MAX_VALUE's 25-character
        // "9,223,372,036,854,775,807" is cut to its first 19 characters plus "...", and zero still
        // shows as "0".
        assertEquals(asList("1,234,567", "9,223,372,036,854,7...", "0"), values(screen));
        click(screen, R.id.card_statistics_stats, "Members");
        assertEquals("9,223,372,036,854,775,807", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_refresh_black_24dp,
                shadowOf(shadowOf(screen).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());

        shadowOf(screen).clickMenuItem(R.id.menu_refresh);
        awaitShown(screen, R.id.empty);
        assertEquals(View.GONE, screen.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals("Sign in to see the forum's statistics", ShadowToast.getTextOfLatestToast());

        while (!replies.isEmpty()) {
            // Cleared each round so the null check sees only this refresh's toasts.
            ShadowToast.reset();
            shadowOf(screen).clickMenuItem(R.id.menu_refresh);
            // Waits on the progress view because the empty view is already visible from the last
            // round, so waiting on it would not mark this refresh's end.
            await(() -> screen.findViewById(R.id.progress).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
            assertNull(ShadowToast.getLatestToast());
        }
    }

    private static ForumSession.ServiceResult<ForumStatistics> reply(boolean success, String message,
            ForumStatistics data) {
        ForumSession.ServiceResult<ForumStatistics> reply = new ForumSession.ServiceResult<>();
        reply.success = success;
        reply.message = message;
        reply.data = data;
        return reply;
    }
}
