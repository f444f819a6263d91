/*
 * Stores the memo view's undo() result as the activity's savedBitmap, then posts message 10 to
 * firstHandler so that handler's thread carries on from the capture.
 */
package com.taltevio.mobilepstn.activities;

import android.os.Message;
import android.view.View;

/**
 * "截图"便签按钮
 * **/
final class CaptureClickListener implements View.OnClickListener {

    final HoldCall_activity activity;

    CaptureClickListener(HoldCall_activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {

        activity.savedBitmap = activity.memoView.undo();
        Message localMessage = Message.obtain();
        localMessage.what = 10;
        activity.firstHandler.sendMessage(localMessage);
    }
}
