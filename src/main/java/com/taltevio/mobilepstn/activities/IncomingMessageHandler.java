/*
 * Handler for IncomingCall_activity that runs message codes on the looper of the thread that
 * created it: 1 shows the mute picture, 2 the not-mute picture, and 3 a short toast saying memory
 * is too low to save the call record; other codes do nothing.
 */
package com.taltevio.mobilepstn.activities;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.taltevio.padmobilepstn.R;

final class IncomingMessageHandler extends Handler {

    final IncomingCall_activity activity;

    IncomingMessageHandler(IncomingCall_activity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message paramMessage)
    {
        super.handleMessage(paramMessage);
        switch (paramMessage.what)
        {
            default:
                break;
            case 1:
                activity.muteButton.setImageResource(R.drawable.mute_picture);
                break;
            case 2:
                activity.muteButton.setImageResource(R.drawable.not_mute_picture);
                break;
            case 3:
                Toast.makeText(activity.context,"内存不足，不能保存通话记录", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
