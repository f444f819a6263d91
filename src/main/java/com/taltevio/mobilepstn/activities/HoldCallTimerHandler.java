package com.taltevio.mobilepstn.activities;

import android.os.Handler;
import android.os.Message;

import com.taltevio.mobilepstn.service.BootService;
import com.taltevio.mobilepstn.utils.MiscUtils;

final class HoldCallTimerHandler extends Handler
{

    HoldCallTimerHandler()
    {
    }

    public final void handleMessage(Message message)
    {
        if (message.what == 1)
        {
            // Each message 1 adds one second to recordLength, mirrors it into callSeconds and shows
            // it as a clock.
            BootService.callSeconds = ++HoldCall_activity.recordLength;
            HoldCall_activity.durationText.setText(MiscUtils.formatDurationClock(HoldCall_activity.recordLength));
        }
    }
}
