/*
 * Background poller that copies the MediaPlayer's current position into the item's progress bar
 * every 100 ms while AppConfig.isTracking stays true. It sets that flag itself on start, so
 * clearing it before the thread runs does not stop it; only a later clear from another thread ends
 * the loop. Any exception ends polling and sends message 5, carrying the list position, to the
 * application's dialHandler.
 */
package com.taltevio.mobilepstn.utils;

import android.media.MediaPlayer;
import android.os.Message;

import com.taltevio.mobilepstn.adapter.RecordHolder;
import com.taltevio.mobilepstn.application.MyApplication;

final class ProgressThread extends Thread {
    final ProgressTracker tracker;
    private final MediaPlayer player;
    private final RecordHolder item;
    private final int position;
    private final MyApplication app;

    ProgressThread(ProgressTracker tracker, MediaPlayer player, RecordHolder item, int position, MyApplication app) {
        this.tracker = tracker;
        this.player = player;
        this.item = item;
        this.position = position;
        this.app = app;
    }

    @Override
    public final void run() {
        AppConfig.isTracking = true;
        try {
            while (AppConfig.isTracking) {
                if (player != null) {
                    if (AppConfig.isTracking && player.isPlaying()) {
                        // This local holds the playback position in milliseconds and shadows the
                        // list position field that the error message sends.
                        int position = player.getCurrentPosition();
                        item.progressBar.setProgress(position);
                    }
                }
                // An interrupt during the sleep throws InterruptedException, which also ends the
                // loop through the error path below.
                Thread.sleep(100L);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Message message = Message.obtain();
            message.what = 5;
            message.obj = position;
            app.dialHandler.sendMessage(message);
        }
    }
}
