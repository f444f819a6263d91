/*
 * Handler for a single image request. ImageLoader creates it, and ImageLoadThread posts the
 * decoded Drawable to it, so the callback runs on the thread whose looper the handler was created
 * on.
 */
package com.taltevio.mobilepstn.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

final class ImageLoadHandler extends Handler {
    final ImageLoader loader;
    private final DrawableCallback callback;
    private final String url;

    ImageLoadHandler(ImageLoader loader, DrawableCallback callback, String url) {
        this.loader = loader;
        this.callback = callback;
        this.url = url;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (callback != null) {
            // obj is null when the file could not be decoded, so callbacks must accept a null
            // drawable.
            Drawable drawable = (Drawable) msg.obj;
            callback.onLoaded(drawable, url);
        }
    }
}
