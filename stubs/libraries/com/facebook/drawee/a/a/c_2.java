// Stand-in for the image library, which no registry serves under these names: builds the
// controller that a SimpleDraweeView shows, here the Uri of the requested image.
package com.facebook.drawee.a.a;

import android.net.Uri;

import com.facebook.imagepipeline.l.b_2;

public class c_2 {
    private Uri image;
    private boolean autoplay;

    public c_2 a(b_2 request) {
        image = request.uri;
        return this;
    }

    /** Whether an animated image plays at once; these images are still ones. */
    public c_2 a(boolean autoplay) {
        this.autoplay = autoplay;
        return this;
    }

    /** The controller this one replaces; nothing of it is reused. */
    public c_2 a(Uri oldController) {
        return this;
    }

    public Uri c() {
        return image;
    }
}
