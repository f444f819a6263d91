/*
 * Runs the task's onPostExecute on the thread whose looper it was created on, whatever the
 * message.
 */
package com.taltevio.mobilepstn.activities;

import android.os.Handler;
import android.os.Message;

final class TaskHandler extends Handler {
    final BackgroundTask task;

    TaskHandler(BackgroundTask ta) {
        task = ta;
    }

    @Override
    public final void handleMessage(Message message) {
        task.onPostExecute();
    }
}
