/*
 * Saves the memo drawing as a note when the button is clicked. With a savedBitmap from the capture
 * button, an untouched pad (posY 0 and posX at most 2) is rejected. Without one, the pad needs a
 * writeBitmap and a posY above 511. A save writes the picture, records a note segment with the
 * contact's details and picturePath, and then resets the pad. Low system space shows a failure
 * toast in place of the save.
 */
package com.taltevio.mobilepstn.activities;

import android.view.View;
import android.widget.Toast;

import com.taltevio.mobilepstn.utils.MiscUtils;

/**
 * "保存"便签按钮点击方法
 * 如果没有输入内容，则提示不能保存
 * **/
final class SaveNoteClickListener implements View.OnClickListener {

    final HoldCall_activity  activity;

    SaveNoteClickListener(HoldCall_activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {

        if (activity.savedBitmap != null) {
            if ( activity.memoView.posY == 0.0F &&activity.memoView.posX <= 2.0F) {
                Toast.makeText(activity.getApplicationContext(), "便签内容为空，不能保存！", Toast.LENGTH_SHORT).show();
                return;
            } else {

                // Free system space must exceed minFreeSpaceMb; if it equals the limit, the save
                // fails as well.
                if (HoldCall_activity.getSystemFreeSpace() > HoldCall_activity.minFreeSpaceMb) {
                    HoldCall_activity.savePicture(activity.memoView.writeBitmap);
                    activity.recordStore.addNoteSegment(activity.contactName, activity.photoBytes,
                            activity.phoneNumber, HoldCall_activity.picturePath, System.currentTimeMillis());
                    Toast.makeText(activity.getApplicationContext(), "便签保存成功！", Toast.LENGTH_SHORT).show();
                }  else { // 内存不足
                    Toast.makeText(activity.getApplicationContext(),
                            "内存不足，便签保存失败！", Toast.LENGTH_LONG).show();
                }

                // Runs after success and after a low-space failure alike, so savedBitmap is always
                // recycled and nulled once the pad passes the empty check.
                activity.resetMemoView();
                MiscUtils.recycleBitmap(activity.savedBitmap);
                activity.savedBitmap = null;
                activity.clearMemoDrawing();
                activity.setDrawing();

            }
        } else { // 直接保存便签中绘制的图片
            // Without a captured bitmap, a pad whose posY is 511 or less counts as empty, whatever
            // posX is.
            if (activity.memoView.writeBitmap != null && activity.memoView.posY > 511.0F) {

                if (HoldCall_activity.getSystemFreeSpace() > HoldCall_activity.minFreeSpaceMb) {

                    HoldCall_activity.savePicture(activity.memoView.writeBitmap);
                    activity.recordStore.addNoteSegment(activity.contactName,
                            activity.photoBytes, activity.phoneNumber,
                            HoldCall_activity.picturePath, System.currentTimeMillis());

                    Toast.makeText(activity.getApplicationContext(), "便签保存成功！",
                            Toast.LENGTH_SHORT).show();
                }  else { // 内存不足
                    Toast.makeText(activity.getApplicationContext(), "内存不足，便签保存失败！", Toast.LENGTH_LONG).show();
                }

                activity.resetMemoView();
                MiscUtils.recycleBitmap(activity.savedBitmap);
                activity.savedBitmap = null;
                activity.clearMemoDrawing();
                activity.setDrawing();


            } else { // 便签内容为空
                Toast.makeText(activity.getApplicationContext(), "便签内容为空，不能保存！", Toast.LENGTH_SHORT).show();
            }
        }

        // writeBitmap is recycled on every path except the early return for an empty captured pad.
        MiscUtils.recycleBitmap(activity.memoView.writeBitmap);
    }
}
