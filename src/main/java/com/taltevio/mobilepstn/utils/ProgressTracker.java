package com.taltevio.mobilepstn.utils;

import android.media.MediaPlayer;

import com.taltevio.mobilepstn.adapter.RecordHolder;
import com.taltevio.mobilepstn.application.MyApplication;

public final class ProgressTracker {
    /**
     * Each call starts another polling thread; all of them stop only when AppConfig.isTracking is
     * cleared.
     */
    public final void startTracking(RecordHolder item, MediaPlayer player, int position, MyApplication app) {
        new ProgressThread(this, player, item, position, app).start();
    }
}
