package com.taltevio.mobilepstn.activities;

import android.os.Handler;
import android.os.Message;

import com.taltevio.mobilepstn.service.BootService;
import com.taltevio.mobilepstn.utils.MiscUtils;

/**
 * UI处理消息队列类
 * 在子线程中更新UI界面
 * **/
final class TimerHandler extends Handler {

    /**
     * Each message 1 adds one to the static talkDuration, copies it into BootService.talkSeconds and
     * shows it as a duration clock.
     */
    @Override
    public final void handleMessage(Message msg) {

        if (msg.what == 1) {
            HoldTalkback_activity.talkDuration += 1;
            BootService.talkSeconds = HoldTalkback_activity.talkDuration;
            HoldTalkback_activity.durationView.setText(MiscUtils.formatDurationClock(HoldTalkback_activity.talkDuration));
        }
    }
}
