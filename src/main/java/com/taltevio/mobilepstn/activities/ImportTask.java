/*
 * Parses a list of vCard strings into contacts on a worker thread behind a cancellable progress
 * dialog. ProgressHandler drives that dialog and sets isProcessing on error message 101.
 * onPostExecute clears the found file lists and shows cancel, error or completion; after a
 * completed import it also signals the application's call, network and lookup handlers.
 */
package com.taltevio.mobilepstn.activities;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.service.VcardManager;
import com.taltevio.mobilepstn.utils.Logger;
import com.taltevio.padmobilepstn.R;

import java.util.List;

final class ImportTask extends BackgroundTask {

    /**
     * Raw list whose elements are cast to String when parsed.
     */
    private final List contacts;

    ImportTask(MainActivity ac, final List cons) {
        super(ac);
        contacts = cons;
    }

    @Override
    public final void onPreExecute() {
        activity.progressDialog = new ProgressDialog(activity); // 当前Activity的实例作为构造函数的参数传入
        activity.progressDialog.setProgressNumberFormat(null);
        activity.progressDialog.setProgressPercentFormat(null);
        activity.progressDialog
                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        View titleView = View.inflate(activity.getApplicationContext(), R.layout.dialog_title, null);
        TextView title = (TextView) titleView.findViewById(R.id.title);
        title.setText("导入联系人");
        activity.progressDialog.setCustomTitle(titleView);
        activity.progressDialog.setMessage("正在导入文件，请稍后...");
        activity.progressDialog.show();
        MainActivity.setDialogWidth(activity.progressDialog);
        activity.progressDialog.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失
        // 对话框设置取消事件
        activity.progressDialog
                .setOnCancelListener(new ImportCancelListener(this));
    }

    @Override
    public final void onPostExecute() {
        // Cleared in every outcome, so the next search starts from empty lists.
        activity.vcfFiles.clear();
        activity.vcfPaths.clear();

        if (!MainActivity.importAllowed) {
            Toast.makeText(activity.getApplicationContext(), "导入取消", Toast.LENGTH_SHORT)
                    .show();
        }
        // Result toasts show only while the dialog is still up; a cancelled import has already
        // dismissed it.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();

            // Set by ProgressHandler on message 101 and reset here so a later import starts with
            // no error.
            if (activity.isProcessing) {
                Toast.makeText(activity.getApplicationContext(),
                        "导入出错", Toast.LENGTH_SHORT).show();
                activity.isProcessing = false;
            } else {
                Toast.makeText(activity.getApplicationContext(),
                        "导入完成", Toast.LENGTH_LONG).show();
                Logger.info("lsl", "导入完成了");
                // Only a successful import sets ringing and messages the call (1), network (4) and
                // lookup (0) handlers.
                MyApplication.ringing = true;
                activity.myApplication.callHandler.sendEmptyMessage(1);
                Logger.error("zjg", "执行到导入导出完成");
                activity.myApplication.networkHandler.sendEmptyMessage(4);
                activity.myApplication.lookupHandler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public final void doInBackground() {
        VcardManager vm = new VcardManager(activity);

        // importAllowed is checked before each string, so a cancel takes effect between strings,
        // not mid-parse.
        for (int index = 0; index < contacts.size()
                && MainActivity.importAllowed; index++) {
            String conString = (String) contacts.get(index);
            vm.parseVcards(conString);
        }
    }
}
