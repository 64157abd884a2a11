/*
 * Shows a forum account screen with two list cards: one for account actions such as sign in,
 * messages, profile and sign out, and one for forum pages such as people and statistics. When the
 * activity is created, the fragment reads the module id, takes the matching account from the forum
 * session and starts a LoadAccountTask. That task loads the forum config and opens a session if
 * needed, then builds both cards from the account's current state and fades out the progress bar.
 * The options menu offers refresh and, in the main activity, a search box. Menu refresh, a result
 * with request code 111 and sign-out all rerun the same load task.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Net.Dev.inc.R;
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
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.task.BaseTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own SearchView, so query submit and close events come back to this fragment.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener,
        SearchView.OnQueryTextListener {
    /**
     * Set from the "ARG_MODULE_ID" argument in onActivityCreated and passed as "ARG_MODULE_ID" to
     * every activity the fragment starts.
     */
    protected long moduleId;
    protected ApplicationContext appContext;
    /**
     * Latest load task. The refresh handler checks it so that only one load runs at a time.
     */
    private LoadAccountTask loadTask;
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    /**
     * Shared account object from the forum session. The cards read it each time they are rebuilt,
     * and sign-out sets its user to null.
     */
    private ForumAccount account;
    private SearchView searchView;
    /**
     * Stored so that onQueryTextSubmit can collapse the search box after starting a search.
     */
    protected MenuItem searchItem = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the fragment's onCreateOptionsMenu would not run.
        setHasOptionsMenu(true);
        // The application context holds the forum session, credential store and theme metadata
        // that every later step reads.
        this.appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme is a string flag. Only the exact value "DARK" picks the dark layout; any other
        // value, including a lowercase "dark", gets the light one.
        if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_account_light, null);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() must hold this key. A missing bundle throws here, and a missing key gives
        // 0.
        moduleId = this.getArguments().getLong("ARG_MODULE_ID");
        // account must be set before the menu or either card reads it, so this line runs ahead of
        // the load task.
        account = appContext.forumSession.getAccount(moduleId);

        // The cards stay hidden until the first load finishes, so no half-built card is shown.
        // They are looked up in the activity's view tree, not only the fragment's.
        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);
        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // Each AsyncTask-style task can run only once, so every reload makes a new LoadAccountTask
        // instead of reusing the old one.
        loadTask = new LoadAccountTask();
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        // Any failure here, such as account still being null or an action-bar color the parser
        // rejects, is logged and leaves the menu as far as it got.
        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);

            // Search is hidden unless the forum allows it or the user is signed in
            if (!account.canSearch() && !account.isSignedIn()) {
                searchItem.setVisible(false);
                return;
            }

            // Search is only offered in the main activity
            if (!(getActivity() instanceof MainActivity)) {
                searchItem.setVisible(false);
                return;
            } else {
                searchItem.setVisible(true);
            }

            // The action view comes from the menu XML. A null view or a different widget class
            // fails inside the inner try, which only skips the search setup and still lets the
            // icon colors below be applied.
            searchView = (SearchView) searchItem.getActionView();
            try {
                searchView.setIconifiedByDefault(true);

                searchView.setQueryHint(getString(R.string.search_hint));
                // Passing the host activity's component name ties the box to that activity's
                // searchable configuration, if it has one. A null SearchManager leaves the box
                // without searchable info.
                SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                if (searchManager != null) {
                    SearchableInfo info = searchManager.getSearchableInfo(this.getActivity().getComponentName());
                    searchView.setSearchableInfo(info);
                }

                searchView.setOnQueryTextListener(this);
                searchView.setOnCloseListener(this);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            // Menu item color
            int headerColor = Color.parseColor(appContext.metadataManager.metadata.ActionBarBgColor);
            int headerFontColor = ColorUtils.getContrastColor(headerColor);
            if (headerFontColor == Color.WHITE) {
                refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                searchItem.setIcon(R.drawable.ic_search_white_24dp);

            } else {
                refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                searchItem.setIcon(R.drawable.ic_search_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A refresh tap is ignored while a load is still running, because only a finished
                // task or no task allows a new one.
                if (loadTask == null || loadTask.status == BaseTask.TaskStatus.FINISHED) {
                    loadTask = new LoadAccountTask();
                    loadTask.execute();
                }
                break;
        }
        // Refresh does not return true here; the item is still handed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 triggers a reload. The sign-in and sign-up starts in this file use
        // codes 3 and 7 on the activity.
        if (requestCode == 111) {
            loadTask = new LoadAccountTask();
            loadTask.execute();
        }
    }

    @Override
    public final boolean onClose() {
        // Returning false lets the SearchView carry out its default close behavior, clearing and
        // iconifying itself.
        return false;
    }

    /*
     * Search Query
     */
    @Override
    public final boolean onQueryTextSubmit(String query) {
        // The search runs on a separate screen: the query and the module id go in as extras, and
        // the collapse afterwards returns the menu to its icon.
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);
        searchItem.collapseActionView();
        // Returning true marks the submit as handled, so the SearchView does not fire its own
        // search intent as well.
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // False lets the SearchView keep its default behavior of showing suggestions as the text
        // changes.
        return false;
    }

    /*
     * Load
     */
    private final class LoadAccountTask extends BaseTask {

        @Override
        protected final Object doInBackground() {
            return loadAccount();
        }

        /**
         * Runs off the main thread and returns true on success or false when any step throws.
         * onPostExecute ignores this result and rebuilds the cards either way from whatever the
         * account now holds.
         */
        private Boolean loadAccount() {
            try {
                // Load the forum config when it is missing
                if (account.config == null) {
                    // A missing config is the only reason to load it. The sign-up and people items
                    // read account.config and stay hidden while it is null.
                    appContext.forumSession.loadConfig(moduleId);
                }

                // Initialize session
                if (account.user == null) {
                    // Credentials already held by the session take priority. Otherwise the stored
                    // user name and password for this account are loaded first, since initSession
                    // runs right after. Values from the store may be null when nothing was saved.
                    if (!appContext.forumSession.hasCredentials()) {
                        String user = appContext.credentialStore.getUserName(account);
                        String pass = appContext.credentialStore.getPassword(account);
                        appContext.forumSession.setCredentials(user, pass);
                    }

                    // Only runs while account.user is null, so a signed-in account skips the
                    // network step and only the cards are rebuilt.
                    appContext.forumSession.initSession(moduleId);
                }

                return true;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }
        }

        @Override
        protected final void onPostExecute(Object res) {
            // Stops here if the fragment was detached during the load, since getString and getView
            // below need an attached fragment.
            if (!isAdded()) {
                return;
            }

            // Each load builds fresh card models, so the item lists reflect the current sign-in
            // state. A card view with no card yet gets setCard; later loads pass the new model
            // through accountCard.a instead.
            AccountCard accountCardModel = new AccountCard(appContext);
            accountCardModel.w();
            if (accountCard.getCard() == null) {
                accountCard.setCard(accountCardModel);
            } else {
                accountCard.a(accountCardModel);
            }
            accountCard.setVisibility(View.VISIBLE);

            ForumCard forumCardModel = new ForumCard(appContext);
            forumCardModel.w();
            if (forumCard.getCard() == null) {
                forumCard.setCard(forumCardModel);
            } else {
                forumCard.a(forumCardModel);
            }
            forumCard.setVisibility(View.VISIBLE);

            // Fade out progress bar
            try {
                // getView() may be null if the view was torn down. In that case the bar is not
                // faded, and no exception is thrown.
                View rootView = getView();
                if (rootView != null) {
                    ProgressBar progress = (ProgressBar) rootView.findViewById(R.id.progress);
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    // The listener sets the bar to GONE when the fade ends. A view animation alone
                    // would leave the bar's visibility unchanged, so it would show again once the
                    // animation was over.
                    anim.setAnimationListener(new ProgressFadeListener(progress));
                    progress.startAnimation(anim);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPreExecute() {
            // Shows the progress bar again for reloads after the first, because the earlier fade
            // left it GONE. A null root view throws here and is logged.
            try {
                View rootView = getView();
                ProgressBar progress = (ProgressBar) rootView.findViewById(R.id.progress);
                progress.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

    }

    /*
     * AnimationListener
     */
    final class ProgressFadeListener implements Animation.AnimationListener {
        /**
         * The bar to hide, captured when the fade starts.
         */
        private ProgressBar progressBar;

        public ProgressFadeListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Card listing the account actions. Its header shows the user, and its rows are chosen from
     * the account's sign-in state and enabled features every time the card is built.
     */
    public final class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
        private List<c_2> items;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            // The header is built with the card's v field as its context. It falls back to the
            // "account" string when signed out or when the user name is empty, and only then is
            // the avatar URL left unset.
            AccountCardHeader accountCardHeader = new AccountCardHeader(v);
            if (!account.isSignedIn() || TextUtils.isEmpty(account.user.userName)) {
                accountCardHeader.A = getString(R.string.account);
            } else {
                accountCardHeader.A = account.user.userName;
                accountCardHeader.iconUrl = account.user.avatarUrl;
            }

            return accountCardHeader;
        }

        @Override
        protected final void b() {
            // This card's override of b calls a(false).
            a(false);
        }

        @Override
        protected final List<c_2> c() {
            // Items are added in a fixed order. Example: a guest on a forum whose signUpEnabled is
            // "1" gets Sign In then Sign Up. A signed-in user with messages and conversations
            // enabled gets Messages, Conversations, Profile and Sign out.
            items = new ArrayList<c_2>();

            // Sign In
            if (!account.isSignedIn()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.sign_in);
                item.action = "SIGNIN";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            // Sign Up
            if (!account.isSignedIn() && account.config != null && account.config.signUpEnabled != null
                    && account.config.signUpEnabled.equals("1")) {
                // Sign-up needs a loaded config whose signUpEnabled is exactly the string "1";
                // "true" or a null config hides it.
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.sign_up);
                item.action = "SIGNUP";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            // Message
            if (account.isSignedIn() && account.isMessageEnabled()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.messages);
                item.action = "MESSAGE";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            // Conversation
            if (account.isSignedIn() && account.isConversationEnabled()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.conversations);
                item.action = "CONVERSATION";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            // Profile
            if (account.isSignedIn()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.profile);
                item.action = "PROFILE";
                item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(item);
            }

            // Sign out
            if (account.isSignedIn()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.sign_out);
                item.action = "SIGNOUT";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            return items;
        }

        @Override
        public final View a(c_2 child, View view) {
            // Binds one row view from an item. The view must hold row_label, row_value and icon,
            // or setText throws on a null lookup.
            TextView label = (TextView) view.findViewById(R.id.row_label);
            TextView value = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            AccountCardItem item = (AccountCardItem) child;
            label.setText(item.label);
            value.setText(item.value);
            icon.setImageResource(item.iconRes);
            // Each icon gets the same translucent blue tint, with alpha 200 out of 255, whatever
            // the source drawable's color.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public final int d() {
            // Row layout follows the same "DARK" theme check as the fragment layout.
            if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /*
         * Header
         */
        public final class AccountCardHeader extends it.gmariotti.cardslib.library.a.i {
            public String iconUrl;

            public AccountCardHeader(Context context) {
                // Both card headers inflate the same header layout. Only the data bound into it
                // differs.
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view) {
                // Each part is bound only if its view exists in the layout, so a layout without an
                // image or title still binds the rest.
                if (view == null)
                    return;

                SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (imageView != null) {
                    try {
                        // With no avatar URL, a bundled default avatar matching the theme is
                        // loaded through the same controller builder. Otherwise the URL is parsed
                        // and loaded. Each builder chain is also passed the view's current
                        // controller.
                        if (TextUtils.isEmpty(iconUrl)) {
                            if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
                                imageView.setController(com.facebook.drawee.a.a.a_2.a
                                        .b()
                                        .a(
                                                com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark).a())
                                        .a(false).a(imageView.getController()).c());
                            } else {
                                imageView.setController(com.facebook.drawee.a.a.a_2.a
                                        .b()
                                        .a(
                                                com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light).a())
                                        .a(false).a(imageView.getController()).c());
                            }
                        } else {
                            imageView.setController(com.facebook.drawee.a.a.a_2.a
                                    .b()
                                    .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(iconUrl)).a())
                                    .a(false).a(imageView.getController()).c());
                        }
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }
                TextView title = (TextView) view.findViewById(R.id.card_header_title);
                if (title != null) {
                    // A holds the title set in the card's header method: the user name or the
                    // "account" string.
                    title.setText(A);
                    if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
                        title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }

            }
        }

        /*
         * Items
         */
        public final class AccountCardItem extends a_3 {
            public String label;
            public String action;
            public String value;
            public int iconRes;

            /**
             * Every item gets the same click handler. It dispatches on the item's action string,
             * so an action with no matching branch does nothing when tapped.
             */
            public AccountCardItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);
                a(new d_2() {

                    @Override
                    public final void a(c_2 card) {
                        AccountCardItem item = (AccountCardItem) card;

                        // Branches compare against the exact action strings set when the card's
                        // items are built. A null action would throw here.
                        if (item.action.equals("MESSAGE")) {
                            Intent i = new Intent(appContext,
                                    ForumMessageActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(i);
                        } else if (item.action.equals("CONVERSATION")) {
                            Intent i = new Intent(appContext,
                                    ForumConversationActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(i);
                        } else if (item.action.equals("SETTINGS")) {
                            Intent i = new Intent(appContext,
                                    ForumSettingsActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(i);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent i = new Intent(appContext,
                                    ForumPeopleActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(i);
                        } else if (item.action.equals("PROFILE")) {
                            // Profile opens only while still signed in, passing the current user
                            // name and id from account.user.
                            if (account.isSignedIn()) {
                                Intent i = new Intent(appContext,
                                        ForumProfileActivity.class);
                                i.putExtra("ARG_MODULE_ID", moduleId);
                                i.putExtra("ARG_USER_NAME",
                                        account.user.userName);
                                i.putExtra("ARG_USER_ID",
                                        account.user.userId);
                                appContext.startActivity(i);
                            }
                        } else if (item.action.equals("SIGNIN")) {
                            Intent i = new Intent(appContext,
                                    ForumSignInActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign-in and sign-up are started through the host activity with
                            // request codes 3 and 7, so their results go to the activity's
                            // onActivityResult.
                            getActivity().startActivityForResult(i, 3);
                        } else if (item.action.equals("SIGNUP")) {
                            Intent myIntent = new Intent(appContext,
                                    ForumSignUpActivity.class);
                            myIntent.putExtra("ARG_MODULE_ID",
                                    moduleId);
                            getActivity().startActivityForResult(myIntent, 7);
                        } else if (item.action.equals("SIGNOUT")) {
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(
                                            getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public final void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // Local state is cleared before the server call
                                                    // starts, so the rebuilt card below already shows
                                                    // the signed-out items even while SignOutTask is
                                                    // still running.
                                                    account.user = null;
                                                    appContext.credentialStore
                                                            .setUserName(account, null);
                                                    appContext.credentialStore
                                                            .setPassword(account, null);

                                                    new SignOutTask().execute();

                                                    // Outside the main activity the fragment reloads itself.
                                                    if (getActivity() instanceof MainActivity) {
                                                        ((MainActivity) getActivity()).refresh();
                                                    } else {
                                                        loadTask = new LoadAccountTask();
                                                        loadTask.execute();
                                                    }
                                                }
                                            })
                                    .setNegativeButton(getString(R.string.no),
                                            null).show();
                        }
                    }
                });
            }
        }

    }

    /**
     * Card of forum-wide pages. It has a plain "forum" title and, at most, two rows.
     */
    public final class ForumCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
        private List<c_2> items;

        public ForumCard(Context context) {
            super(context);
        }

        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            // Unlike the account header, no icon URL is set here, so the header's image view is
            // hidden when it binds.
            ForumCardHeader forumCardHeader = new ForumCardHeader(v);
            forumCardHeader.A = getString(R.string.forum);

            return forumCardHeader;
        }

        @Override
        protected final void b() {
            // Same a(false) call as the account card's b override.
            a(false);
        }

        @Override
        protected final List<c_2> c() {
            // Example: config loaded, account not restricted, peopleEnabled "0", user signed in
            // gives People then Statistics. The same case with a signed-out user gives Statistics
            // alone.
            items = new ArrayList<c_2>();

            // People
            if (account.config != null && !account.isRestricted()
                    && (account.config.peopleEnabled != null && account.config.peopleEnabled.equals("1")
                            || account.isSignedIn())) {
                // People needs a loaded config and no restriction, plus either peopleEnabled equal
                // to "1" or a signed-in user.
                ForumCardItem item1 = new ForumCardItem(this);
                item1.label = getString(R.string.people);
                item1.action = "PEOPLE";
                item1.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(item1);
            }

            // Statistics
            ForumCardItem item = new ForumCardItem(this);
            // Statistics is always listed, whatever the config or sign-in state.
            item.label = getString(R.string.statistics);
            item.action = "STATISTICS";
            item.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(item);

            return items;
        }

        @Override
        public final View a(c_2 child, View view) {
            TextView label = (TextView) view.findViewById(R.id.row_label);
            TextView value = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            ForumCardItem item = (ForumCardItem) child;
            label.setText(item.label);
            value.setText(item.value);
            icon.setImageResource(item.iconRes);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public final int d() {
            if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /*
         * Header
         */
        public final class ForumCardHeader extends it.gmariotti.cardslib.library.a.i {
            public String iconUrl;

            public ForumCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view) {
                if (view == null)
                    return;

                SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (imageView != null) {
                    // An empty or null icon URL hides the image view entirely, instead of showing
                    // a default avatar.
                    if (TextUtils.isEmpty(iconUrl)) {
                        imageView.setVisibility(View.GONE);
                    } else {
                        try {
                            imageView.setController(com.facebook.drawee.a.a.a_2.a
                                    .b()
                                    .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(iconUrl))
                                            .a())
                                    .a(false).a(imageView.getController()).c());
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                }
                TextView title = (TextView) view.findViewById(R.id.card_header_title);
                if (title != null) {
                    title.setText(A);
                    if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
                        title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }

            }
        }

        /*
         * Items
         */
        public final class ForumCardItem extends a_3 {
            public String label;
            public String action;
            public String value;
            public int iconRes;

            public ForumCardItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);
                a(new d_2() {

                    @Override
                    public final void a(c_2 card) {
                        // Only STATISTICS and PEOPLE open pages. Each passes just the module id.
                        ForumCardItem item = (ForumCardItem) card;

                        if (item.action.equals("STATISTICS")) {
                            Intent myIntent = new Intent(appContext,
                                    ForumStatisticsActivity.class);
                            myIntent.putExtra("ARG_MODULE_ID",
                                    moduleId);
                            appContext.startActivity(myIntent);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent myIntent = new Intent(appContext,
                                    ForumPeopleActivity.class);
                            myIntent.putExtra("ARG_MODULE_ID",
                                    moduleId);
                            appContext.startActivity(myIntent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends the sign-out to the server in the background, after the click handler has already
     * cleared the local user and the stored credentials.
     */
    private final class SignOutTask extends BaseTask {
        private boolean signedOut = false;

        @Override
        protected final Object doInBackground() {
            // The session cookie and token are cleared after signOut returns, whatever it
            // returned. The outcome is kept in signedOut only.
            signedOut = appContext.forumSession.signOut(moduleId);
            appContext.forumSession.sessionCookie = null;
            appContext.forumSession.sessionToken = null;
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Any error while the result is handled is logged, not thrown.
            try {
                if (isAdded()) {
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPreExecute() {
        }

    }
}
