/*
 * Timer task that sends message 1 to the activity's notifyHandler on each run, so the notification
 * text is updated on that handler's thread.
 */
package com.taltevio.mobilepstn.activities;

import android.os.Message;

import java.util.TimerTask;

/**
 * 接听电话通话通知更新显示内容定时器线程类
 * **/
final class TalkbackTimerTask extends TimerTask {
    final HoldTalkback_activity activity;

    TalkbackTimerTask(HoldTalkback_activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() { //向消息队列发送消息
        Message msg = new Message();
        msg.what = 1;
        activity.notifyHandler.sendMessage(msg);
    }
}
