/*
 * Worker thread that runs doInBackground, then posts an empty message so onPostExecute follows on
 * the handler's thread.
 */
package com.taltevio.mobilepstn.activities;

final class TaskThread extends Thread {
    final BackgroundTask task;

    TaskThread(BackgroundTask ta) {
        task = ta;
    }

    @Override
    public final void run() {
        task.doInBackground();

        task.handler.sendEmptyMessage(0);
    }
}
