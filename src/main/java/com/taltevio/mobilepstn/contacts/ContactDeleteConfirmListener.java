/*
 * Deletes the contact shown in ContactDetailFragment once the user confirms, then tells other
 * screens through the application's shared handlers. It reads the fragment's deleteDialog, contact
 * and selectedIndex directly, so these must be set before the dialog is shown.
 */
package com.taltevio.mobilepstn.contacts;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.taltevio.mobilepstn.activities.HoldCall_activity;
import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.utils.Logger;

/**
 * Confirm button of the delete dialog.
 */
final class ContactDeleteConfirmListener implements View.OnClickListener {
    final ContactDetailFragment fragment;

    ContactDeleteConfirmListener(ContactDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Below the minimum free space nothing is deleted, and message 3 makes the detail handler
        // show the low-memory toast.
        if(HoldCall_activity.getSystemFreeSpace() < HoldCall_activity.minFreeSpaceMb){
            fragment.deleteDialog.cancel();
            fragment.app.statusHandler.sendEmptyMessage(3);
        }else{
            // Messages go out in a fixed order: timerHandler 5, callHandler 1, lookupHandler 0,
            // networkHandler 4. Each receiver handles its message later, never inside this click.
            fragment.deleteContact();
            MyApplication.ringing = true;
            Handler timerHandler = fragment.app.timerHandler;
            // Message 5 carries the selected index in arg1 and the contact in obj, both as set by
            // the last show message.
            Message msg = Message.obtain();
            msg.what = 5;
            msg.arg1 = fragment.selectedIndex;
            msg.obj = fragment.contact;
            Logger.info("ContactDetail","点击删除按钮时的index = " + fragment.selectedIndex);
            timerHandler.sendMessage(msg);
            fragment.app.callHandler.sendEmptyMessage(1);
            fragment.app.lookupHandler.sendEmptyMessage(0);
            Logger.error("ContactDelete", "执行到删除联系人");
            fragment.app.networkHandler.sendEmptyMessage(4);
            // The dialog closes in both branches.
            fragment.deleteDialog.cancel();
        }

    }
}
