// Stand-in for the image library, which no registry serves under these names: an ImageView that
// shows its controller's image, a drawable resource at once, a URI read off the main thread.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    private Uri controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Uri getController() {
        return controller;
    }

    public void setController(final Uri controller) {
        this.controller = controller;
        if ("res".equals(controller.getScheme())) {
            setImageResource(Integer.parseInt(controller.getLastPathSegment()));
            return;
        }
        // Each call downloads on a new thread with no cache, unlike Fresco, whose pipeline serves
        // repeated images from memory and disk caches.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(controller.toString()).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (controller.equals(SimpleDraweeView.this.controller)) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception ex) {
                    Log.e("SimpleDraweeView", "Can't load " + controller, ex);
                }
            }
        }).start();
    }
}
