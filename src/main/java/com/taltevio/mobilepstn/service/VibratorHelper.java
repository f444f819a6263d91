/*
 * Starts a repeating vibration pattern through the system vibrator service and keeps it running
 * until cancelVibrate stops it.
 */
package com.taltevio.mobilepstn.service;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

/**
 * 震动帮助类
 */
public final class VibratorHelper {

    /**
     * 控制震动
     */
    public static void vibrate2(Activity context, long[] pattern) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
        // Repeat index 1 loops from pattern[1], so pattern[0] plays only once.
        vibrator.vibrate(pattern, 1);//从下标1开始重复
    }

    /**
     * 停止震动
     */
    public static void cancelVibrate(Activity context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.cancel();//取消震动
    }
}
