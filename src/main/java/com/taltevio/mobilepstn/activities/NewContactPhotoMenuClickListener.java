/*
 * Handles a choice in NewContact_activity's photo-options dialog: delete the current photo, take
 * one with the camera, or pick one from the gallery. The listener reads and clears the activity's
 * photo state (hasPhoto, photoBytes, scaledBitmap). It hands the camera and gallery work to
 * launchCamera and pickImage.
 */
package com.taltevio.mobilepstn.activities;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

/**
 * Handles the photo-options dialog. The item indices shift by one when a photo exists, because
 * delete is then item 0.
 */
final class NewContactPhotoMenuClickListener implements DialogInterface.OnClickListener {
    /*package*/ final NewContact_activity activity;

    NewContactPhotoMenuClickListener(NewContact_activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissed first, so the dialog closes on every choice, including the no-SD-card case.
        dialog.dismiss();
        // Read once before the switch, though only the camera branches use it. Only an exact
        // MEDIA_MOUNTED match counts, so a read-only mount also falls to the toast.
        String status = Environment.getExternalStorageState();
        // With a photo, which 1 is camera and 2 is gallery. Without one, which 0 is camera and 1
        // is gallery.
        if (activity.hasPhoto) {
            switch (which) {
                case 0: // 点击删除照片
                    // what 1 makes the handler show the default picture. The flag and both image
                    // fields are cleared, so no old photo data remains here.
                    activity.handler.sendEmptyMessage(1);
                    // Once this is false, a later choice in the menu follows the no-photo mapping
                    // below.
                    activity.hasPhoto = false;
                    activity.photoBytes = null;
                    activity.scaledBitmap = null;
                    break;
                case 1:
                    // The camera needs mounted external storage; otherwise only a toast is shown.
                    if (status.equals(Environment.MEDIA_MOUNTED)) {
                        activity.launchCamera();
                    } else {
                        // A long toast is the only feedback; launchCamera is not called.
                        Toast.makeText(activity.context, "没有SD卡", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 2: // 图库
                    activity.pickImage();
                    break;
                // Any other index does nothing beyond the dismiss already done.
                default:
                    break;
            }
        } else {
            switch (which) {
                case 0: // 相机
                    if (status.equals(Environment.MEDIA_MOUNTED)) {
                        activity.launchCamera();
                    } else {
                        Toast.makeText(activity.context, "没有SD卡", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 1: // 图库
                    activity.pickImage();
                    break;
                default:
                    break;
            }
        }
    }
}
