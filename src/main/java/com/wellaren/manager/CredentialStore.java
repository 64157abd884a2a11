/*
 * Keeps the pairs in the private "credentials" preference file, keyed by the account's module id
 * so each forum module has its own pair. Writes use apply, which updates the in-memory values at
 * once and saves to disk in the background.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumAccount;

/**
 * Keeps each forum account's user name and password in SharedPreferences; null removes them.
 */
public class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumAccount account) {
        // The key is "user_" followed by the module id, for example "user_1" for module 1; a key
        // never written gives null.
        return preferences.getString("user_" + account.moduleId, null);
    }

    public String getPassword(ForumAccount account) {
        return preferences.getString("password_" + account.moduleId, null);
    }

    public void setUserName(ForumAccount account, String userName) {
        preferences.edit().putString("user_" + account.moduleId, userName).apply();
    }

    public void setPassword(ForumAccount account, String password) {
        preferences.edit().putString("password_" + account.moduleId, password).apply();
    }
}
