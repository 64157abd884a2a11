/*
 * Talks to the forum server and keeps one cached ForumAccount per module up to date from its JSON
 * replies. Every call goes through request, which joins the metadata's ForumUrl with a path, sends
 * back the stored cookie and token, and saves any new cookie. loadConfig, initSession and
 * getStatistics then copy fields from the reply into the module's account. Credentials are set
 * from outside with setCredentials and are read only by initSession, so they must be set before it
 * runs for the account to get a user. The cookie, token and credentials are single fields shared
 * by all modules.
 */
package com.wellaren.manager;

import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The session with the forum server at the metadata's ForumUrl: HTTP requests with JSON replies.
 * The server names the session by a cookie, and a signed-in one also by a token.
 */
public class ForumSession {
    /**
     * Holds only the name=value part of the last Set-Cookie header received; it is sent back on
     * every later request.
     */
    public String sessionCookie;
    /**
     * Assigned by a successful initSession and sent as the X-Session-Token header while it is
     * non-null.
     */
    public String sessionToken;
    private final MetadataManager.Metadata metadata;
    /**
     * Accounts are cached for the life of the session, so every caller asking for one id gets the
     * same object and sees the changes others made to it.
     */
    private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();
    private String userName;
    private String password;

    public ForumSession(MetadataManager.Metadata metadata) {
        this.metadata = metadata;
    }

    /**
     * The lock makes the lookup and the insert one step, so two threads can't each create and
     * store a different account for the same id.
     */
    public synchronized ForumAccount getAccount(long moduleId) {
        ForumAccount account = accounts.get(moduleId);
        if (account == null) {
            account = new ForumAccount(moduleId);
            accounts.put(moduleId, account);
        }
        return account;
    }

    /**
     * Both parts must be non-null; after signOut neither is.
     */
    public boolean hasCredentials() {
        return userName != null && password != null;
    }

    public void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /**
     * Each call replaces the module's whole config. optString with a null fallback leaves a flag
     * null when the server omits it, and ForumAccount's checks treat null as off. A numeric 1 in
     * the JSON still arrives as the string "1".
     */
    public void loadConfig(long moduleId) throws IOException, JSONException {
        JSONObject json = request("GET", "/config", null);
        ForumAccount.Config config = new ForumAccount.Config();
        config.signUpEnabled = json.optString("signUpEnabled", null);
        config.peopleEnabled = json.optString("peopleEnabled", null);
        config.searchEnabled = json.optString("searchEnabled", null);
        config.restricted = json.optString("restricted", null);
        config.messageEnabled = json.optString("messageEnabled", null);
        config.conversationEnabled = json.optString("conversationEnabled", null);
        getAccount(moduleId).config = config;
    }

    /** Signs in with the credentials held; without them, or when the server refuses them, the account stays signed out. */
    public void initSession(long moduleId) throws IOException, JSONException {
        if (!hasCredentials()) {
            return;
        }
        // URLEncoder keeps the form intact; for example, a password "a&b" is sent as "a%26b", so
        // it can't split into an extra field.
        JSONObject json = request("POST", "/signin", "userName=" + URLEncoder.encode(userName, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8"));
        // optBoolean gives false when "success" is missing, so such a reply counts as a refusal
        // and leaves the token and the user unchanged.
        if (!json.optBoolean("success")) {
            return;
        }
        // getString and getJSONObject throw JSONException when a successful reply lacks "token" or
        // "user", and that exception reaches the caller.
        sessionToken = json.getString("token");
        JSONObject member = json.getJSONObject("user");
        ForumAccount.User user = new ForumAccount.User();
        user.userId = member.getLong("userId");
        user.userName = member.getString("userName");
        user.avatarUrl = member.optString("avatarUrl", null);
        getAccount(moduleId).user = user;
    }

    /** Drops the credentials held, then ends the session on the server; returns whether it did. */
    public boolean signOut(long moduleId) {
        // Clearing the credentials comes first, so the next initSession returns early even when
        // the server request below fails.
        setCredentials(null, null);
        try {
            // Any failure, whether network or JSON, is logged and reported as false rather than
            // thrown.
            return request("POST", "/signout", null).optBoolean("success");
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return false;
        }
    }

    /**
     * success and message are copied whatever the server says. data is filled only when a "data"
     * object is present, and only then is the account's cached statistics object replaced.
     */
    public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
        JSONObject json = request("GET", "/statistics", null);
        ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
        result.success = json.optBoolean("success");
        result.message = json.optString("message", null);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            ForumStatistics statistics = new ForumStatistics();
            statistics.totalThreads = number(data, "totalThreads");
            statistics.totalPosts = number(data, "totalPosts");
            statistics.totalMembers = number(data, "totalMembers");
            statistics.activeMembers = number(data, "activeMembers");
            statistics.totalOnline = number(data, "totalOnline");
            statistics.guestOnline = number(data, "guestOnline");
            result.data = statistics;
            getAccount(moduleId).statistics = statistics;
        }
        return result;
    }

    private static Long number(JSONObject json, String name) throws JSONException {
        // isNull is true both for a missing key and for a JSON null, so either leaves the field
        // null. A value that getLong can't read as a number throws.
        return json.isNull(name) ? null : json.getLong(name);
    }

    private JSONObject request(String method, String path, String form) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(metadata.ForumUrl + path).openConnection();
        try {
            connection.setRequestMethod(method);
            if (sessionCookie != null) {
                connection.setRequestProperty("Cookie", sessionCookie);
            }
            if (sessionToken != null) {
                connection.setRequestProperty("X-Session-Token", sessionToken);
            }
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            // For status 400 and above the error stream is read, so a JSON error body is parsed
            // like a normal reply instead of getInputStream throwing.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
                    : connection.getErrorStream();
            String cookie = connection.getHeaderField("Set-Cookie");
            if (cookie != null) {
                // Only the text before the first ';' is kept, which drops attributes; for example,
                // "sid=abc; Path=/" is stored as "sid=abc".
                sessionCookie = cookie.split(";")[0];
            }
            try (Scanner scanner = new Scanner(in, "UTF-8")) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // body as one token. An empty body makes next() throw NoSuchElementException.
                return new JSONObject(scanner.useDelimiter("\\A").next());
            }
        } finally {
            // Runs in finally after the body has been read, so the connection is released on
            // success and on exceptions alike.
            connection.disconnect();
        }
    }

    /** The outcome of a call to the forum server. */
    public static class ServiceResult<T> {
        public boolean success;
        public String message;
        public T data;
    }
}
