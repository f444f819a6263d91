/*
 * Small task runner: execute calls onPreExecute on the calling thread, runs doInBackground on a
 * new TaskThread, and the handler made at construction then calls onPostExecute.
 */
package com.taltevio.mobilepstn.activities;

import android.os.Handler;

public abstract class BackgroundTask {

    Handler handler;
    final MainActivity activity;

    public BackgroundTask(MainActivity ac) {
        activity = ac;
        handler = new TaskHandler(this);
    }

    public abstract void onPreExecute();

    public abstract void onPostExecute();

    public abstract void doInBackground();

    public final void execute() {
        onPreExecute();
        TaskThread task = new TaskThread(this);
        task.start();
    }

}
