package com.taltevio.mobilepstn.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

final class ImageLoadThread extends Thread {
    final ImageLoader loader;
    private final Handler handler;
    private final String path;

    ImageLoadThread(ImageLoader loader, String url, Handler handler) {
        this.loader = loader;
        this.path = url;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Each load decodes into its own bitmap, so loads running at once keep their images apart.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        Drawable drawable = null;
        // A missing or undecodable file sends no drawable. Otherwise only the top-left 177x137
        // region is kept, or the whole of a smaller image.
        if (bitmap != null) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, Math.min(177, bitmap.getWidth()),
                    Math.min(137, bitmap.getHeight()));
            drawable = new BitmapDrawable(loader.context.getResources(), bitmap);
            SoftReference<Drawable> reference = new SoftReference<Drawable>(drawable);
            loader.cache.put(path, reference);
        }
        // The drawable travels as msg.obj; the handler ignores the what value 0.
        Message message = handler.obtainMessage(0, drawable);
        handler.sendMessage(message);
    }
}
