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

/**
 * Imports the given vCard strings on a worker thread behind a cancelable horizontal progress
 * dialog.
 */
final class ImportTask extends BackgroundTask {

    private final List contacts;
    final MainActivity activity2;

    ImportTask(MainActivity ac, final List cons) {
        super(ac);
        activity2 = ac;
        contacts = cons;
    }

    @Override
    public final void onPreExecute() {
        activity2.progressDialog = new ProgressDialog(activity2); // 当前Activity的实例作为构造函数的参数传入
        // Null formats hide the count and percent text until ProgressHandler receives the total.
        activity2.progressDialog.setProgressNumberFormat(null);
        activity2.progressDialog.setProgressPercentFormat(null);
        activity2.progressDialog
                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        View titleView = View.inflate(activity2.getApplicationContext(), R.layout.dialog_title, null);
        TextView title = (TextView) titleView.findViewById(R.id.title);
        title.setText("导入联系人");
        activity2.progressDialog.setCustomTitle(titleView);
        activity2.progressDialog.setMessage("正在导入文件，请稍后...");
        activity2.progressDialog.show();
        MainActivity.setDialogWidth(activity2.progressDialog);
        activity2.progressDialog.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失
        // 对话框设置取消事件
        activity2.progressDialog
                .setOnCancelListener(new ImportCancelListener(this));
    }

    @Override
    public final void onPostExecute() {
        // Both lists are cleared whatever the outcome: canceled, failed or completed.
        activity2.vcfFiles.clear();
        activity2.vcfPaths.clear();

        if (!MainActivity.importAllowed) {
            Toast.makeText(activity2.getApplicationContext(), "导入取消", Toast.LENGTH_SHORT)
                    .show();
        }
        // Canceling already dismissed the dialog, so a canceled import skips both result toasts
        // and the follow-up messages below.
        if (activity2.progressDialog != null && activity2.progressDialog.isShowing()) {
            activity2.progressDialog.dismiss();

            if (activity2.isProcessing) {
                Toast.makeText(activity2.getApplicationContext(),
                        "导入出错", Toast.LENGTH_SHORT).show();
                // Reset so the next import does not report this run's error.
                activity2.isProcessing = false;
            } else {
                Toast.makeText(activity2.getApplicationContext(),
                        "导入完成", Toast.LENGTH_LONG).show();
                Logger.info("lsl", "导入完成了");
                MyApplication.ringing = true;
                activity2.myApplication.callHandler.sendEmptyMessage(1);
                Logger.error("zjg", "执行到导入导出完成");
                activity2.myApplication.networkHandler.sendEmptyMessage(4);
                activity2.myApplication.lookupHandler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public final void doInBackground() {
        VcardManager vm = new VcardManager(activity2);

        // importAllowed is checked before each string, so a cancel takes effect only after the
        // current string is parsed; every element must be a String.
        for (int index = 0; index < contacts.size()
                && MainActivity.importAllowed; index++) {
            String conString = (String) contacts.get(index);
            vm.parseVcards(conString);
        }
    }
}
