/*
 * Waits on a background thread for the outcome of a dial and hands it to the UI through
 * dialHandler, with position in msg.obj. The loop runs while fragment.pendingDial stays true, so
 * clearing that field elsewhere stops polling. On status 1 it calls startTalkback and
 * dismissTalkbackDialog from this thread before posting code 10.
 */
package com.taltevio.mobilepstn.contacts;

import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.taltevio.mobilepstn.service.BootService;

/**
 * Polls BootService.takeHandsetOnlineStatus every 10 ms. It reports through dialHandler with code 10 for
 * success, 11 for offline, 12 for busy and 13 for timeout.
 */
final class DialPadRightPollThread extends Thread {

    final DialPadRightFragment fragment;
    private final int position;

    DialPadRightPollThread(DialPadRightFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }


    @Override
    public void run() {//此线程就是获取子机对外线和呼叫状态的反馈
        super.run();
        // Set inside run, so a stop requested before the thread starts is overwritten.
        fragment.pendingDial = true;
        int num = 0;
        while (fragment.pendingDial) {
            SystemClock.sleep(10);// 轮询是10毫秒
            num++;
            Message msg;
            Log.i("zjg", "DialPadRightFragment position = " + position);
            // 200 polls of at least 10 ms each: the 201st pass, after at least 2 s, sends code 13.
            if (num <= 200) {//呼叫超时时间
                // Any value other than 1, 2 or 3 means no answer yet, and polling continues.
                int i = BootService.takeHandsetOnlineStatus();
                Log.i("zjg", "DialPadRightFragment responseValue = " + i);
                if (1 == i) {//发送成功
                    fragment.startTalkback(position);
                    DialPadRightFragment.dismissTalkbackDialog();
                    msg = Message.obtain();
                    msg.obj = position;
                    msg.what = 10;
                    fragment.dialHandler.sendMessage(msg);
                    // Success leaves canDial false, unlike the other outcomes.
                    fragment.pendingDial = false;
                } else if (2 == i) {//不在线
                    msg = Message.obtain();
                    msg.obj = position;
                    msg.what = 11;
                    fragment.dialHandler.sendMessage(msg);
                    fragment.pendingDial = false;
                    fragment.canDial = true;

                } else if (3 == i) {//占线
                    msg = Message.obtain();
                    msg.obj = position;
                    msg.what = 12;
                    fragment.dialHandler.sendMessage(msg);
                    fragment.pendingDial = false;
                    fragment.canDial = true;
                }
            } else {//超时
                msg = Message.obtain();
                msg.obj = position;
                msg.what = 13;
                fragment.dialHandler.sendMessage(msg);
                fragment.pendingDial = false;
                fragment.canDial = true;
                break;
            }
        }
    }
}
