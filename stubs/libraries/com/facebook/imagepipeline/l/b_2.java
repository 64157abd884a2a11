// Stand-in for the image library, which no registry serves under these names: an image request
// and its builder. A drawable resource is named by a res:///<id> Uri.
package com.facebook.imagepipeline.l;

import android.net.Uri;

public class b_2 {
    public final Uri uri;

    private b_2(Uri uri) {
        this.uri = uri;
    }

    public static b_2 a(Uri uri) {
        return new b_2(uri);
    }

    public static b_2 a(int resourceId) {
        return new b_2(Uri.parse("res:///" + resourceId));
    }

    /** Builds the request, which doesn't change once built. */
    public b_2 a() {
        return this;
    }
}
