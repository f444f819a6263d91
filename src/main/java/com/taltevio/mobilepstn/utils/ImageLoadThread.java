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
        loader.bitmap = BitmapFactory.decodeFile(path);
        // Keeps only the top-left 177x137 region of the decoded file.
        loader.bitmap = Bitmap.createBitmap(loader.bitmap, 0, 0, 177, 137);
        Drawable drawable = new BitmapDrawable(loader.context.getResources(), loader.bitmap);
        SoftReference<Drawable> reference = new SoftReference<Drawable>(drawable);
        loader.cache.put(path, reference);
        // The drawable travels as msg.obj; the handler ignores the what value 0.
        Message message = handler.obtainMessage(0, drawable);
        handler.sendMessage(message);
    }
}
