/*
 * Gathers what the app knows of one forum module in public fields that ForumSession fills. config
 * comes from loadConfig, user from a successful sign-in, and statistics from the last
 * getStatistics reply that carried data. The flag checks read the config's strings and return
 * false until a config is loaded.
 */
package com.wellaren.model.forum;

import com.wellaren.data.forum.ForumStatistics;

/**
 * One forum module's account: the forum's config, the signed-in user and the last statistics.
 */
public class ForumAccount {
    /**
     * Fixed at creation; ForumSession caches the account under this same id.
     */
    public final long moduleId;
    public Config config;
    public User user;
    public ForumStatistics statistics;

    public ForumAccount(long moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * user is set only by a successful initSession.
     */
    public boolean isSignedIn() {
        return user != null;
    }

    public boolean canSearch() {
        // Only the exact string "1" counts as on. "0", null, any other text or a missing config
        // all give false.
        return config != null && "1".equals(config.searchEnabled);
    }

    public boolean isRestricted() {
        return config != null && "1".equals(config.restricted);
    }

    public boolean isMessageEnabled() {
        return config != null && "1".equals(config.messageEnabled);
    }

    public boolean isConversationEnabled() {
        return config != null && "1".equals(config.conversationEnabled);
    }

    /** The forum's config flags, "1" or "0" as the server sends them. */
    public static class Config {
        public String signUpEnabled;
        public String peopleEnabled;
        public String searchEnabled;
        public String restricted;
        public String messageEnabled;
        public String conversationEnabled;
    }

    public static class User {
        public long userId;
        public String userName;
        public String avatarUrl;
    }
}
