/*
 * Exports all stored contacts to the chosen vCard file in pages of 10 on a worker thread while a
 * horizontal progress dialog shows. The worker posts the total (333) and then the running count
 * (222) to exportHandler. Cancelling the dialog clears exportAllowed, which stops the loop before
 * the next full page. onPostExecute reports cancel, error or completion and resets exportFileName.
 */
package com.taltevio.mobilepstn.activities;

import android.app.ProgressDialog;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.mobilepstn.service.VcardManager;
import com.taltevio.mobilepstn.utils.Logger;
import com.taltevio.padmobilepstn.R;

import java.util.ArrayList;

final class ExportTask extends BackgroundTask {
    final ExportClickListener owner;
    /**
     * Set on the worker thread when a page write fails, and read in onPostExecute to choose the
     * toast.
     */
    private boolean failed;

    ExportTask(ExportClickListener owner, MainActivity activity) {
        super(activity);
        this.owner = owner;
    }

    @Override
    public final void onPreExecute() {

        owner.activity.loadingDialog = new ProgressDialog(owner.activity); // 当前Activity的实例作为构造函数的参数传入
        // No count or percent text until the handler receives the total.
        owner.activity.loadingDialog.setProgressNumberFormat(null);
        owner.activity.loadingDialog.setProgressPercentFormat(null);
        owner.activity.loadingDialog
                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        View titleView = View.inflate(owner.activity.getApplicationContext(), R.layout.dialog_title, null);
        owner.activity.loadingDialog.setCustomTitle(titleView);
        owner.activity.loadingDialog.setMessage("正在导出文件，请稍后...");
        owner.activity.loadingDialog.show();
        MainActivity.setDialogWidth(owner.activity.loadingDialog);
        owner.activity.loadingDialog.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失

        // Cancelling, e.g. with Back, only clears exportAllowed; the worker notices it at its next
        // loop check.
        owner.activity.loadingDialog
                .setOnCancelListener(new ExportCancelListener(this));
    }

    @Override
    public final void onPostExecute() {
        if (!MainActivity.exportAllowed) {
            Toast.makeText(owner.activity.getApplicationContext(), "导出取消", Toast.LENGTH_SHORT)
                    .show();
        }

        // The result toast shows only while the dialog is still up; a cancel has already dismissed
        // it, so only the cancel toast appears.
        if (owner.activity.loadingDialog != null && owner.activity.loadingDialog.isShowing()) {
            owner.activity.loadingDialog.dismiss();

            Toast.makeText(owner.activity.getApplicationContext(), failed ? "导出出错" : "导出完成", Toast.LENGTH_SHORT).show();
        }

        owner.activity.exportFileName = "";
    }

    @Override
    public final void doInBackground() {
        new VcardManager(owner.activity);
        int num = 10, cursor = 0;

        int total = owner.activity.contactStore.getEntryTotal();

        Message msg = MainActivity.exportHandler.obtainMessage();
        msg.what = 333;
        msg.obj = total;
        MainActivity.exportHandler.sendMessage(msg);
        Logger.info("lsl", "total = " + total);
        // Full pages only: with total 25 the loop writes 0–9 and 10–19 and leaves cursor at 20;
        // the tail below writes the last 5.
        while (total >= cursor + num) {
            if (!MainActivity.exportAllowed)
                return;

            ArrayList<ContactInfo> contacts = owner.activity.contactStore
                    .getEntriesPage(cursor, num);
            // A null page is skipped, but a failed write stops the export with failed set.
            if (contacts != null && !VcardManager.exportToFile(contacts, owner.activity.exportFileName)) {
                failed = true;
                return;
            }

            cursor = cursor + num;

            Message msg2 = MainActivity.exportHandler.obtainMessage();
            msg2.what = 222;
            msg2.obj = cursor;
            MainActivity.exportHandler.sendMessage(msg2);
        }
        // Remainder page size; when total is a multiple of 10 this is zero.
        num = total - cursor;

        ArrayList<ContactInfo> contacts = owner.activity.contactStore
                .getEntriesPage(cursor, num);
        if (contacts != null) {
            failed = !VcardManager.exportToFile(contacts, owner.activity.exportFileName);

            Message msg2 = MainActivity.exportHandler.obtainMessage();
            msg2.what = 222;
            // Reports total rather than cursor so the bar reaches its maximum.
            msg2.obj = total;
            MainActivity.exportHandler.sendMessage(msg2);
        }
    }
}
