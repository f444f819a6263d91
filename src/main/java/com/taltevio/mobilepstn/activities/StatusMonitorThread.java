/*
 * Polls service state every 10 ms while isMonitoring is set. Recording-file failures become UI
 * messages. When BootService.ringOnTimes reaches 50, the thread ends the call: it stops the
 * notification, tells the UI, stores the recording segment and a call-log entry when space allows,
 * resets service and activity state, and saves any pending memo drawing as a note. The loop itself
 * ends only when isMonitoring reads false or at the break for an empty captured pad.
 */
package com.taltevio.mobilepstn.activities;

import com.taltevio.mobilepstn.service.BootService;
import com.taltevio.mobilepstn.utils.MiscUtils;
import com.taltevio.mobilepstn.utils.PinyinConverter;

final class StatusMonitorThread extends Thread {

    final HoldCall_activity activity;

    StatusMonitorThread(HoldCall_activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        super.run();
        while (activity.isMonitoring) {
            // Results -1 and -2 become UI messages 12 and 13. Resetting recordFileState to 0 makes
            // each one reported once.
            if (BootService.recordFileState == -1) {
                activity.firstHandler.sendEmptyMessage(12);

                BootService.recordFileState = 0;
                BootService.callRecording = false;
            } else if (BootService.recordFileState == -2) {
                activity.firstHandler.sendEmptyMessage(13);

                BootService.recordFileState = 0;
                BootService.callRecording = false;
            }

            if (BootService.ringOnTimes >= 50) { // 通话挂断
                activity.stopHoldCallNotification();

                BootService.audioOpenCount = 0;
                activity.firstHandler.sendEmptyMessage(14);
                activity.isShowView = true;
                HoldCall_activity.callInProgress = false;

                if (BootService.recordRequested == 1) { // 保存通话录音
                    BootService.recordRequested = 0;
                    activity.firstHandler.sendEmptyMessage(5);
                    // The recording segment is stored only when system free space exceeds
                    // minFreeSpaceMb. Message 5 has already been sent either way.
                    long recordStartTime = BootService.recordStartTime;
                    String str = BootService.recordFilePath;
                    if (HoldCall_activity.getSystemFreeSpace() > HoldCall_activity.minFreeSpaceMb) {
                        activity.recordStore.addSegment(activity.contactName, activity.photoBytes,
                                activity.phoneNumber, str, recordStartTime);
                    }
                }

                IncomingCall_activity.resetLineState();
                BootService.restoreAudioMode();

                // Zeroing the counter keeps the hangup block from running again on the next pass.
                BootService.ringOnTimes = 0;

                // 存储呼叫记录
                if (activity.isDialing) {
                    activity.callType = 2;
                } else {
                    activity.callType = 1;
                }

                // The call-log entry gets the contact name, its pinyin, the start time as a
                // string, the static recordLength and callType. The pinyin converter is created on
                // the shared app object the first time it is needed.
                if (HoldCall_activity.getSystemFreeSpace() > HoldCall_activity.minFreeSpaceMb) {
                    if (activity.app.phoneUtils == null) {
                        activity.app.phoneUtils = new PinyinConverter();
                    }

                    String localPinyin = activity.app.phoneUtils.toPinyin(activity.contactName);
                    activity.callLogStore.addRecord(activity.contactName, localPinyin,
                            activity.photoBytes, activity.phoneNumber, String.valueOf(activity.callStartTime),
                            HoldCall_activity.recordLength,activity. callType);
                }

                BootService.resetAllState();

                activity.initializeProperty2();

                // With a captured bitmap, an untouched pad (posY 0, posX at most 2) breaks out of
                // the loop entirely, which skips message 15 and the final writeBitmap recycle.
                if (activity.savedBitmap != null) {
                    if (activity.memoView.posY ==0 && activity.memoView.posX <= 2.0F) {
                        break;
                    }

                    // A captured note needs a mounted SD card and both SD and system space above
                    // minFreeSpaceMb. Message 15 and the bitmap release follow whether or not the
                    // note was written.
                    if ((HoldCall_activity.isSdCardMounted()) && (HoldCall_activity.getSdCardFreeSpace() > HoldCall_activity.minFreeSpaceMb)
                            && (HoldCall_activity.getSystemFreeSpace() > HoldCall_activity.minFreeSpaceMb) ) {
                        HoldCall_activity.savePicture(activity.memoView.writeBitmap);
                        activity.recordStore.addNoteSegment(activity.contactName, activity.photoBytes,
                                activity.phoneNumber, HoldCall_activity.picturePath, System
                                        .currentTimeMillis());
                    }

                    activity.firstHandler.sendEmptyMessage(15);
                    MiscUtils.recycleBitmap(activity.savedBitmap);
                    activity.savedBitmap = null;
                } else {
                    // Without a capture, a note is written when writeBitmap exists, posY is above
                    // 511 and both free-space figures exceed minFreeSpaceMb. A pad that fails the
                    // first test sends no message 15.
                    if ((activity.memoView.writeBitmap != null) && (activity.memoView.posY > 511.0F) ) {
                        if ((HoldCall_activity.getSdCardFreeSpace() > HoldCall_activity.minFreeSpaceMb)
                                && (HoldCall_activity.getSystemFreeSpace() > HoldCall_activity.minFreeSpaceMb)) {
                            HoldCall_activity.savePicture(activity.memoView.writeBitmap);
                            activity.recordStore.addNoteSegment(activity.contactName, activity.photoBytes,
                                    activity.phoneNumber, HoldCall_activity.picturePath, System.currentTimeMillis());
                        }
                        activity.firstHandler.sendEmptyMessage(15);
                        MiscUtils.recycleBitmap(activity.savedBitmap);
                        activity.savedBitmap = null;
                    }
                }
                MiscUtils.recycleBitmap(activity.memoView.writeBitmap);
            }

            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
