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
     * Each message 1 adds one to the static soundLevel, copies it into BootService.retryIndex and
     * shows it as a duration clock.
     */
    @Override
    public final void handleMessage(Message msg) {

        if (msg.what == 1) {
            HoldTalkback_activity.soundLevel += 1;
            BootService.retryIndex = HoldTalkback_activity.soundLevel;
            HoldTalkback_activity.durationView.setText(MiscUtils.formatDurationClock(HoldTalkback_activity.soundLevel));
        }
    }
}
