/*
 * Copies talkback slider moves made by the user into the activity and into static BootService
 * fields. Starting and stopping a drag do nothing.
 */
package com.taltevio.mobilepstn.activities;

import android.widget.SeekBar;

import com.taltevio.mobilepstn.service.BootService;
import com.taltevio.mobilepstn.utils.Logger;

/**
 * 通话时音量调节方法
 * **/
final class TalkbackVolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

    final HoldTalkback_activity activity;

    TalkbackVolumeSeekListener(HoldTalkback_activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean) {
        // Only user drags apply. Gain is progress times soundStep, e.g. 4 × 3 = 12. talkVolume
        // receives the raw progress.
        if (paramBoolean) {
            // Reads the bar's current progress, the same value the callback passes as paramInt.
            activity.currentSound = paramSeekBar.getProgress();
            BootService.talkVolume = activity.currentSound;
            // gainOut is a static field that VolumeSeekListener also writes, so the slider moved
            // last on either screen sets it.
            BootService.gainOut = (activity.currentSound * activity.soundStep);
            Logger.info("HoldTalkback_activity", "currentSount listener = " + activity.currentSound);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar paramSeekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar paramSeekBar) {

    }
}
