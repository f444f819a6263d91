/*
 * Searches external storage for vCard files on a worker thread while a cancellable waiting dialog
 * shows. On the main thread it then either reports that none were found or opens the import dialog
 * if searchEnabled is still set.
 */
package com.taltevio.mobilepstn.activities;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.taltevio.padmobilepstn.R;

final class SearchVcfTask extends BackgroundTask {


    SearchVcfTask(MainActivity ac) {
        super(ac);
    }

    @Override
    public final void onPreExecute() {

        activity.dialogBuilder = new AlertDialog.Builder(activity);// 括号中的参数是当前Activity
        View searchView = View.inflate(activity.getApplicationContext(),
                R.layout.dialog_search_vcf, null);
        activity.dialogBuilder.setView(searchView);

        activity.pendingDialog = activity.dialogBuilder.create();
        if (activity.pendingDialog != null) {
            activity.pendingDialog.show();
            MainActivity.setDialogWidth(activity.pendingDialog);
            activity.pendingDialog.setCanceledOnTouchOutside(false);
            // onPostExecute still runs when the thread ends after a cancel, and opens the import
            // dialog only if searchEnabled is set.
            activity.pendingDialog
                    .setOnCancelListener(new SearchCancelListener(this));
        }
    }

    @Override
    public final void onPostExecute() {
        if (activity.vcfFiles.size() == 0) {
            activity.pendingDialog.dismiss();
            Toast.makeText(activity.getApplicationContext(), "没有vcf文件可供导入",
                    Toast.LENGTH_SHORT).show();
        } else {
            activity.pendingDialog.dismiss();
            if (activity.searchEnabled) {
                activity.showImportDialog();
            }
        }
    }

    @Override
    public final void doInBackground() {
        // Without mounted storage vcfFiles keeps its earlier value and errorHandler gets message
        // 1010.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            activity.vcfFiles = activity.findVcfFiles("" + Environment.getExternalStorageDirectory());
        } else {
            activity.errorHandler.sendEmptyMessage(1010);
        }
    }
}
