package com.taltevio.mobilepstn.activities;

import android.widget.SeekBar;

import com.taltevio.mobilepstn.service.BootService;
import com.taltevio.mobilepstn.utils.Logger;

/**
 * 通话时音量调节方法
 * **/
final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {


    final HoldCall_activity activity;

    VolumeSeekListener(HoldCall_activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean) {
        // Only user drags change the volume, and programmatic progress changes are ignored. Output
        // gain is progress times volumeStep, e.g. 3 × 5 = 15. callVolume receives the raw
        // progress.
        if (paramBoolean) {
            activity.currentVolume = paramSeekBar.getProgress();
            BootService.callVolume = activity.currentVolume;
            BootService.gainOut = (activity.currentVolume * activity.volumeStep);
            Logger.info("HoldCall_activity", "currentSount listener = " + activity.currentVolume);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar paramSeekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar paramSeekBar) {

    }
}
