/*
 * Handler for HoldTalkback_activity that applies message codes on the thread that created it: 6
 * sets the mute icon to its normal image, 7 to its focused image, and 8 finishes the activity;
 * other codes are ignored.
 */
package com.taltevio.mobilepstn.activities;

import android.os.Handler;
import android.os.Message;

import com.taltevio.padmobilepstn.R;

/**
 * UI处理消息队列类
 * 在子线程中更新UI界面
 * **/
final class MuteImageHandler extends Handler {

    final HoldTalkback_activity activity;

    MuteImageHandler(HoldTalkback_activity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            default:
                break;
            case 6:
                activity.muteIcon.setImageResource(R.drawable.mute_holo_normal);
                break;
            case 7:
                activity.muteIcon.setImageResource(R.drawable.mute_holo_focused);
                break;
            case 8:
                activity.finish();
                break;
        }

        super.handleMessage(message);
    }

}
