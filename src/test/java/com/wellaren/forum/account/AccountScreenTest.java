/*
 * Drives the account screen end to end under Robolectric, against the test server from
 * ForumTestCase. It checks which rows each card shows for the signed-in and signed-out states, for
 * the config flags and for the theme colours, and which activity each row or menu item starts.
 * Tests change state by writing credentials to the store or editing the cached account's config,
 * then call refresh and wait before asserting, because loading completes after setup returns.
 * Module 1 is the id every screen is expected to pass on.
 */
package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Net.Dev.inc.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.manager.ForumSession;
import com.wellaren.model.forum.ForumAccount;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class AccountScreenTest extends ForumTestCase {
    /**
     * Expected row labels, in display order, of the account card when signed out and when signed
     * in with every feature on.
     */
    private static final List<String> SIGNED_OUT = asList("Sign in", "Sign up");
    private static final List<String> SIGNED_IN = asList("Messages", "Conversations", "Profile", "Sign out");

    /**
     * Module 1 matches the ARG_MODULE_ID the screens are asserted to pass, so this is the same
     * cached object the fragment reads.
     */
    private ForumAccount account() {
        return app.forumSession.getAccount(1);
    }

    /**
     * Writes straight to the store as if the user had signed in on an earlier run; the tests
     * expect the next load to sign in with these values.
     */
    private void storeCredentials(String userName, String password) {
        app.credentialStore.setUserName(account(), userName);
        app.credentialStore.setPassword(account(), password);
    }

    /** Starts MainActivity and waits for the account to load. */
    private MainActivity start() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitLoaded(main);
        return main;
    }

    /** Waits for the account fragment shown, or about to be shown, to have loaded. */
    private static void awaitLoaded(Activity activity) throws InterruptedException {
        ((FragmentActivity) activity).getSupportFragmentManager().executePendingTransactions();
        // The forum card becoming visible is taken as the sign that a load has finished.
        await(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
    }

    /** Shows the main activity's account fragment, loaded, in an activity other than the main one. */
    private static ForumPeopleActivity showInAnotherActivity(MainActivity main) throws InterruptedException {
        // Hosting a second copy of the fragment elsewhere exercises behaviour tied to
        // MainActivity, such as the search item and the reload after signing out.
        ForumPeopleActivity other = Robolectric.buildActivity(ForumPeopleActivity.class).setup().get();
        ForumAccountFragment fragment = new ForumAccountFragment();
        // Reuses the arguments of the fragment in MainActivity, so the copy loads the same module.
        fragment.setArguments(main.getSupportFragmentManager().findFragmentById(R.id.container).getArguments());
        other.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        awaitLoaded(other);
        return other;
    }

    private static String headerTitle(Activity activity) {
        return ((TextView) activity.findViewById(R.id.card_header_title)).getText().toString();
    }

    private static Menu menu(Activity activity) {
        return shadowOf(activity).getOptionsMenu();
    }

    private static Intent nextStarted() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void startShowsProgressThenTheLightAccountAndForumCards() throws Exception {
        CountDownLatch serverAnswers = new CountDownLatch(1);
        // Holds loadConfig on a latch so the screen can be checked mid-load, with progress shown
        // and the account card gone. countDown then lets the real request go through.
        app.forumSession = new ForumSession(app.metadataManager.metadata) {
            @Override
            public void loadConfig(long moduleId) throws IOException, JSONException {
                try {
                    serverAnswers.await();
                } catch (InterruptedException ex) {
                    throw new IOException(ex);
                }
                super.loadConfig(moduleId);
            }
        };
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.card_account).getVisibility());
        serverAnswers.countDown();
        awaitLoaded(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.card_account).getVisibility());
        // Progress may hide slightly after the card appears, so it is awaited rather than asserted
        // at once.
        await(() -> main.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(main.getResources().getColor(R.color.theme_light_title),
                ((TextView) main.findViewById(R.id.card_header_title)).getCurrentTextColor());
    }

    @Test
    public void darkPrimaryColourPicksTheDarkLayouts() throws Exception {
        // With PrimaryBgColor set to "DARK", the screen is expected to use the dark title colour,
        // text colour and default avatar.
        app.metadataManager.metadata.PrimaryBgColor = "DARK";
        MainActivity main = start();
        assertEquals(main.getResources().getColor(R.color.theme_dark_title),
                ((TextView) main.findViewById(R.id.card_header_title)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.theme_dark_text),
                ((TextView) main.findViewById(R.id.row_label)).getCurrentTextColor());
        assertEquals("res:///" + R.drawable.default_avatar_dark,
                ((SimpleDraweeView) main.findViewById(R.id.card_header_ico)).getController().toString());
    }

    @Test
    public void signedOutCardOffersSignInAndSignUpWhenEnabled() throws Exception {
        MainActivity main = start();
        assertEquals("Account", headerTitle(main));
        assertEquals("res:///" + R.drawable.default_avatar_light,
                ((SimpleDraweeView) main.findViewById(R.id.card_header_ico)).getController().toString());
        assertEquals(SIGNED_OUT, rows(main, R.id.card_account));

        // With sign-up switched off in the cached config, a reload must leave only the sign-in
        // row.
        account().config.signUpEnabled = "0";
        main.refresh();
        awaitLoaded(main);
        assertEquals(asList("Sign in"), rows(main, R.id.card_account));
    }

    @Test
    public void signedInCardShowsTheUserAndTheirRows() throws Exception {
        storeCredentials("alice", "wonderland");
        MainActivity main = start();
        assertEquals("alice", headerTitle(main));
        assertEquals(SIGNED_IN, rows(main, R.id.card_account));
        SimpleDraweeView avatar = main.findViewById(R.id.card_header_ico);
        // The avatar is expected to point at the test server's image for user 1 and then actually
        // load into a drawable.
        assertEquals("http://localhost:" + server.port() + "/avatar/1.png", avatar.getController().toString());
        await(() -> avatar.getDrawable() != null);

        // With messages and conversations off, only the profile and sign-out rows stay.
        account().config.messageEnabled = "0";
        account().config.conversationEnabled = "0";
        main.refresh();
        awaitLoaded(main);
        assertEquals(asList("Profile", "Sign out"), rows(main, R.id.card_account));
    }

    @Test
    public void forumCardListsPeopleByConfigAndSignInUnlessRestricted() throws Exception {
        MainActivity main = start();
        assertEquals(asList("People", "Statistics"), rows(main, R.id.card_forum));

        account().config.peopleEnabled = "0";
        main.refresh();
        awaitLoaded(main);
        assertEquals(asList("Statistics"), rows(main, R.id.card_forum));

        // Signing in is expected to bring People back even though peopleEnabled was set to "0"
        // above.
        storeCredentials("bob", "builder");
        main.refresh();
        awaitLoaded(main);
        assertEquals(asList("People", "Statistics"), rows(main, R.id.card_forum));

        // A restricted forum hides People even for a signed-in user.
        account().config.restricted = "1";
        main.refresh();
        awaitLoaded(main);
        assertEquals(asList("Statistics"), rows(main, R.id.card_forum));
    }

    /** Signs in through ForumSignInActivity as a user would, and hands its result back. */
    private void signIn(MainActivity main, String userName, String password) throws Exception {
        click(main, R.id.card_account, "Sign in");
        // The sign-in screen is started for a result, so its intent is taken from that record and
        // used to build the real ForumSignInActivity.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ForumSignInActivity.class.getName(), intent.getComponent().getClassName());
        Activity signIn = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
        ((EditText) signIn.findViewById(R.id.user_name)).setText(userName);
        ((EditText) signIn.findViewById(R.id.password)).setText(password);
        signIn.findViewById(R.id.sign_in_button).performClick();
        assertTrue(signIn.isFinishing());
        // The result is handed back with the intent that started it. MainActivity's
        // onActivityResult then reloads the account, which is where the credentials are tried.
        shadowOf(main).receiveResult(intent, shadowOf(signIn).getResultCode(), null);
        awaitLoaded(main);
    }

    @Test
    public void signInWithTypedCredentialsAndAWrongPasswordStaysSignedOut() throws Exception {
        MainActivity main = start();
        // The sign-in screen accepts any password, so only the reload can tell a wrong one from
        // the right one: the first attempt must stay signed out and the second must show carol.
        signIn(main, "carol", "wrong");
        assertEquals(SIGNED_OUT, rows(main, R.id.card_account));
        signIn(main, "carol", "songbird");
        assertEquals(SIGNED_IN, rows(main, R.id.card_account));
        assertEquals("carol", headerTitle(main));
    }

    @Test
    public void signUpResultReloadsTheAccount() throws Exception {
        MainActivity main = start();
        Object shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        click(main, R.id.card_account, "Sign up");
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ForumSignUpActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        awaitLoaded(main);
        // A reload puts in a new fragment instance, so a changed identity shows that the sign-up
        // result caused one.
        assertFalse(shown == main.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void signOutYesSignsOutAndNoChangesNothing() throws Exception {
        storeCredentials("alice", "wonderland");
        MainActivity main = start();
        click(main, R.id.card_account, "Sign out");
        // Choosing No must leave the signed-in rows and the stored user name as they were.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        awaitLoaded(main);
        assertEquals(SIGNED_IN, rows(main, R.id.card_account));
        assertEquals("alice", app.credentialStore.getUserName(account()));

        click(main, R.id.card_account, "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After Yes, the account, both stored credentials and the session token must all be
        // cleared, and a later menu refresh must not sign in again.
        assertFalse(account().isSignedIn());
        assertNull(app.credentialStore.getUserName(account()));
        assertNull(app.credentialStore.getPassword(account()));
        awaitLoaded(main);
        assertEquals(SIGNED_OUT, rows(main, R.id.card_account));
        assertNull(app.forumSession.sessionToken);

        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        awaitLoaded(main);
        assertEquals(SIGNED_OUT, rows(main, R.id.card_account));

        // Signing out from a fragment hosted outside MainActivity must still end with that
        // fragment's own card signed out.
        storeCredentials("alice", "wonderland");
        main.refresh();
        awaitLoaded(main);
        ForumPeopleActivity other = showInAnotherActivity(main);
        click(other, R.id.card_account, "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> rows(other, R.id.card_account).equals(SIGNED_OUT));
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        storeCredentials("alice", "wonderland");
        MainActivity main = start();
        // The two arrays line up by index. The first three rows are on the account card and the
        // rest on the forum card. Every intent carries module 1, and Profile also carries the
        // user's name and id.
        Class<?>[] screens = {ForumMessageActivity.class, ForumConversationActivity.class,
                ForumProfileActivity.class, ForumPeopleActivity.class, ForumStatisticsActivity.class};
        String[] rows = {"Messages", "Conversations", "Profile", "People", "Statistics"};
        for (int i = 0; i < rows.length; i++) {
            click(main, i < 3 ? R.id.card_account : R.id.card_forum, rows[i]);
            Intent intent = nextStarted();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
            if (rows[i].equals("Profile")) {
                assertEquals("alice", intent.getStringExtra("ARG_USER_NAME"));
                assertEquals(1, intent.getLongExtra("ARG_USER_ID", 0));
            }
        }
    }

    @Test
    public void refreshReloadsButNeverTwiceAtOnce() throws Exception {
        // Two refresh clicks in a row must add only one load to the single load at start.
        int[] loads = countLoads();
        MainActivity main = start();
        assertEquals(1, loads[0]);
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        // The pause gives a duplicate load time to begin, so it would be counted before the check.
        Thread.sleep(300);
        awaitLoaded(main);
        assertEquals(2, loads[0]);
    }

    @Test
    public void searchShowsOnlyWhenAllowedAndInMainActivity() throws Exception {
        MainActivity main = start();
        main.refresh();
        awaitLoaded(main);
        assertTrue(menu(main).findItem(R.id.menu_search).isVisible());

        account().config.searchEnabled = "0";
        main.refresh();
        awaitLoaded(main);
        assertFalse(menu(main).findItem(R.id.menu_search).isVisible());

        storeCredentials("alice", "wonderland");
        main.refresh();
        awaitLoaded(main);
        main.refresh();
        awaitLoaded(main);
        assertTrue(menu(main).findItem(R.id.menu_search).isVisible());

        // The same signed-in account shown in another activity must not offer search.
        ForumPeopleActivity other = showInAnotherActivity(main);
        assertFalse(menu(other).findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void menuIconsContrastWithTheActionBar() throws Exception {
        MainActivity main = start();
        MenuItem refresh = menu(main).findItem(R.id.menu_refresh);
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(refresh.getIcon()).getCreatedFromResId());

        // With this action-bar colour, ColorUtils' brightness is 0.299·255 + 0.587·235 + 0.114·59
        // ≈ 221, which is at least 128, so the icons are expected to switch to their black
        // variants.
        app.metadataManager.metadata.ActionBarBgColor = "#FFEB3B";
        // The activity is built again so the new colour is read during its setup.
        main = start();
        refresh = menu(main).findItem(R.id.menu_refresh);
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(refresh.getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_search_black_24dp,
                shadowOf(menu(main).findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
    }

    @Test
    public void searchQueryOpensSearchAndCollapsesTheField() throws Exception {
        MainActivity main = start();
        MenuItem search = menu(main).findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("welcome", true);
        // Submitting the query must start the search screen with module 1 and the typed text, then
        // collapse the field.
        Intent intent = nextStarted();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("welcome", intent.getStringExtra("ARG_SEARCH_QUERY"));
        assertFalse(search.isActionViewExpanded());
    }

    @Test
    public void resultForRequest111ReloadsEitherScreen() throws Exception {
        int[] loads = countLoads();
        MainActivity main = start();
        // A statistics screen for module 1 opens alongside the main one; the test expects loads[1]
        // to count its loads and loads[0] the main screen's.
        ForumStatisticsActivity statistics = Robolectric.buildActivity(ForumStatisticsActivity.class,
                new Intent().putExtra("ARG_MODULE_ID", 1L)).setup().get();
        await(() -> loads[1] == 1);
        for (FragmentActivity screen : new FragmentActivity[] {main, statistics}) {
            Intent intent = new Intent(screen, ForumSettingsActivity.class);
            // Request 111 is started from each screen's fragment, and a RESULT_OK for it must
            // reload both screens, taking each count to 2.
            screen.getSupportFragmentManager().findFragmentById(R.id.container).startActivityForResult(intent, 111);
            shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, null);
        }
        await(() -> loads[0] == 2 && loads[1] == 2);
    }

    @Test
    public void serverDownStillOpensBothScreensSignedOutAndEmpty() throws Exception {
        // Points the forum URL at a local port expected to have no server, so every request fails.
        app.metadataManager.metadata.ForumUrl = "http://localhost:1";
        MainActivity main = start();
        // With no config or user loaded, only Sign in and Statistics remain, and the statistics
        // screen must show its empty view instead of the stats card.
        assertEquals(asList("Sign in"), rows(main, R.id.card_account));
        assertEquals(asList("Statistics"), rows(main, R.id.card_forum));
        Activity statistics = Robolectric.buildActivity(ForumStatisticsActivity.class,
                new Intent().putExtra("ARG_MODULE_ID", 1L)).setup().get();
        await(() -> statistics.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, statistics.findViewById(R.id.card_statistics_stats).getVisibility());
    }
}
