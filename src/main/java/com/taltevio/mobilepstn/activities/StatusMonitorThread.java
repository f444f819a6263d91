package com.taltevio.mobilepstn.activities;

import com.taltevio.mobilepstn.service.BootService;
import com.taltevio.mobilepstn.utils.MiscUtils;
import com.taltevio.mobilepstn.utils.PinyinConverter;

/**
 * Polls BootService every 10 ms while the call screen is open. It reports connect failures and
 * finishes the call on hangup.
 */
final class StatusMonitorThread extends Thread {

    final HoldCall_activity activity;

    StatusMonitorThread(HoldCall_activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        super.run();
        while (activity.callScreenOpen) {
            // Results -1 and -2 become UI messages 12 and 13. Resetting connectResult to 0 makes
            // each one reported once.
            if (BootService.connectResult == -1) {
                activity.uiHandler.sendEmptyMessage(12);

                BootService.connectResult = 0;
                BootService.isAnswered = false;
            } else if (BootService.connectResult == -2) {
                activity.uiHandler.sendEmptyMessage(13);

                BootService.connectResult = 0;
                BootService.isAnswered = false;
            }

            // At a hangup count of 50, this block stops the notification, stores the recording,
            // logs the call, saves any note and resets state. The count is zeroed below, so the
            // block runs once per hangup.
            if (BootService.hangupCount >= 50) { // 通话挂断
                activity.stopNotification();

                BootService.audioOpenCount = 0;
                activity.uiHandler.sendEmptyMessage(14);
                activity.isPanelShowing = true;
                HoldCall_activity.callInProgress = false;

                if (BootService.recordState == 1) { // 保存通话录音
                    BootService.recordState = 0;
                    activity.uiHandler.sendEmptyMessage(5);
                    // The recording start time and path are taken here, before resetAllState is
                    // called further down.
                    long recordStartTime = BootService.recordStartTime;
                    String str = BootService.recordFilePath;
                    // The recording row is skipped without any message when free space is at or
                    // below minFreeSpaceMb.
                    if (HoldCall_activity.getSystemFreeSpace() > HoldCall_activity.minFreeSpaceMb) {
                        activity.recordStore.addRecording(activity.contactName, activity.photoBytes,
                                activity.phoneNumber, str, recordStartTime);
                    }
                }

                IncomingCall_activity.resetLineState();
                BootService.restoreAudioMode();

                BootService.hangupCount = 0;

                // 存储呼叫记录
                if (activity.isDialing) {
                    activity.callType = 2;
                } else {
                    activity.callType = 1;
                }

                if (HoldCall_activity.getSystemFreeSpace() > HoldCall_activity.minFreeSpaceMb) {
                    // The converter is created lazily and kept on the app object for reuse.
                    if (activity.app.pinyinConverter == null) {
                        activity.app.pinyinConverter = new PinyinConverter();
                    }

                    String localPinyin = activity.app.pinyinConverter.toPinyin(activity.contactName);
                    activity.callLogStore.addCallLog(activity.contactName, localPinyin,
                            activity.photoBytes, activity.phoneNumber, String.valueOf(activity.callStartTime),
                            HoldCall_activity.recordLength,activity. callType);
                }

                BootService.resetAllState();

                activity.initializeProperty2();

                // These are the same blank-note rules as the save button. A blank capture breaks
                // the loop, ending the thread before noteBitmap is recycled.
                if (activity.savedBitmap != null) {
                    if (activity.memoView.strokeLength ==0 && activity.memoView.strokeSpan <= 2.0F) {
                        break;
                    }

                    // Unlike the save button, this path also needs a mounted SD card with space
                    // above minFreeSpaceMb.
                    if ((HoldCall_activity.isSdCardMounted()) && (HoldCall_activity.getSdCardFreeSpace() > HoldCall_activity.minFreeSpaceMb)
                            && (HoldCall_activity.getSystemFreeSpace() > HoldCall_activity.minFreeSpaceMb) ) {
                        HoldCall_activity.savePicture(activity.memoView.noteBitmap);
                        activity.recordStore.addNote(activity.contactName, activity.photoBytes,
                                activity.phoneNumber, HoldCall_activity.picturePath, System
                                        .currentTimeMillis());
                    }

                    activity.uiHandler.sendEmptyMessage(15);
                    MiscUtils.recycleBitmap(activity.savedBitmap);
                    activity.savedBitmap = null;
                } else {
                    // This branch checks SD free space and system space, but not whether the card
                    // is mounted.
                    if ((activity.memoView.noteBitmap != null) && (activity.memoView.strokeLength > 511.0F) ) {
                        if ((HoldCall_activity.getSdCardFreeSpace() > HoldCall_activity.minFreeSpaceMb)
                                && (HoldCall_activity.getSystemFreeSpace() > HoldCall_activity.minFreeSpaceMb)) {
                            HoldCall_activity.savePicture(activity.memoView.noteBitmap);
                            activity.recordStore.addNote(activity.contactName, activity.photoBytes,
                                    activity.phoneNumber, HoldCall_activity.picturePath, System.currentTimeMillis());
                        }
                        activity.uiHandler.sendEmptyMessage(15);
                        MiscUtils.recycleBitmap(activity.savedBitmap);
                        activity.savedBitmap = null;
                    }
                }
                MiscUtils.recycleBitmap(activity.memoView.noteBitmap);
            }

            // A 10 ms pause between polls.
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
