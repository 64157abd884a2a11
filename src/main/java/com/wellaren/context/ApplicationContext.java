/*
 * Creates the app-wide objects once when the process starts and exposes them as public fields,
 * which activities and fragments reach through getApplicationContext.
 */
package com.wellaren.context;

import android.app.Application;

import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumSession;
import com.wellaren.manager.MetadataManager;

/**
 * The application: holds the app's metadata, the forum session and the stored credentials.
 */
public class ApplicationContext extends Application {
    public MetadataManager metadataManager;
    public ForumSession forumSession;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        // Metadata is built first because the session keeps a reference to the same object and
        // reads ForumUrl from it on each request. A later change to that field therefore reaches
        // the session.
        metadataManager = new MetadataManager(this);
        forumSession = new ForumSession(metadataManager.metadata);
        credentialStore = new CredentialStore(this);
    }
}
