/*
 * Reads four settings once, at construction, into a single mutable Metadata object. The session
 * and the activities hold that object by reference, so a later change to one of its fields is seen
 * everywhere.
 */
package com.wellaren.manager;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the app's metadata from assets/metadata.properties.
 */
public class MetadataManager {
    public final Metadata metadata = new Metadata();

    public MetadataManager(Context context) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open("metadata.properties")) {
            properties.load(in);
        } catch (IOException ex) {
            // A missing or unreadable asset stops startup with an unchecked exception instead of
            // leaving the metadata unset.
            throw new IllegalStateException("The app's metadata can't be read", ex);
        }
        metadata.PrimaryBgColor = properties.getProperty("PrimaryBgColor");
        metadata.ActionBarBgColor = properties.getProperty("ActionBarBgColor");
        // Long.parseLong throws NumberFormatException when ForumModuleId is absent or not a whole
        // number. The other keys simply become null when absent.
        metadata.ForumModuleId = Long.parseLong(properties.getProperty("ForumModuleId"));
        metadata.ForumUrl = properties.getProperty("ForumUrl");
    }

    public static class Metadata {
        public String PrimaryBgColor;
        public String ActionBarBgColor;
        public long ForumModuleId;
        public String ForumUrl;
    }
}
