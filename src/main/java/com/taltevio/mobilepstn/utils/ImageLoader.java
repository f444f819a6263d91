/*
 * Loads image files in the background and caches them by path under soft references. load answers
 * from the cache while a reference still holds a drawable. Otherwise it starts an ImageLoadThread,
 * which decodes the file, fills the cache and posts the result through an ImageLoadHandler to the
 * callback.
 */
package com.taltevio.mobilepstn.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public final class ImageLoader {
    // Synchronized, because the load threads write it while the main thread reads it.
    Hashtable<String, SoftReference<Drawable>> cache = new Hashtable<String, SoftReference<Drawable>>();
    Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * A hit returns the drawable and never calls the callback. A miss, including a cleared
     * reference, returns null and delivers the result later. Each miss starts its own thread, so
     * two requests for one path decode the file twice. The Handler is created here, so this must
     * run on a thread with a Looper.
     */
    public final Drawable load(String path, DrawableCallback callback) {
        if (cache.containsKey(path)) {
            SoftReference<Drawable> reference = cache.get(path);
            Drawable drawable = reference.get();
            if (drawable != null)
                return drawable;
        }
        Handler handler = new ImageLoadHandler(this, callback, path);
        new ImageLoadThread(this, path, handler).start();
        return null;
    }
}
