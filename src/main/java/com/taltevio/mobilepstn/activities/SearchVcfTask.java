package com.taltevio.mobilepstn.activities;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.taltevio.padmobilepstn.R;

/**
 * Searches external storage for vcf files behind a dialog that ignores outside touches, then
 * offers the import dialog.
 */
final class SearchVcfTask extends BackgroundTask {

    final MainActivity activity3;

    SearchVcfTask(MainActivity ac) {
        super(ac);
        activity3 = ac;
    }

    @Override
    public final void onPreExecute() {

        activity3.dialogBuilder = new AlertDialog.Builder(activity3);// 括号中的参数是当前Activity
        View searchView = View.inflate(activity3.getApplicationContext(),
                R.layout.dialog_search_vcf, null);
        activity3.dialogBuilder.setView(searchView);

        activity3.pendingDialog = activity3.dialogBuilder.create();
        if (activity3.pendingDialog != null) {
            activity3.pendingDialog.show();
            MainActivity.setDialogWidth(activity3.pendingDialog);
            activity3.pendingDialog.setCanceledOnTouchOutside(false);
            activity3.pendingDialog
                    .setOnCancelListener(new SearchCancelListener(this));
        }
    }

    @Override
    public final void onPostExecute() {
        // vcfFiles must be non-null here; when storage is not mounted, it keeps its earlier
        // contents.
        if (activity3.vcfFiles.size() == 0) {
            activity3.pendingDialog.dismiss();
            Toast.makeText(activity3.getApplicationContext(), "没有vcf文件可供导入",
                    Toast.LENGTH_SHORT).show();
        } else {
            activity3.pendingDialog.dismiss();
            // The import dialog is shown only while searchEnabled is set.
            if (activity3.searchEnabled) {
                activity3.showImportDialog();
            }
        }
    }

    @Override
    public final void doInBackground() {
        // Only mounted external storage is searched; otherwise this worker thread sends 1010 to
        // errorHandler.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Concatenating with the empty string turns the directory File into its path string.
            activity3.vcfFiles = activity3.findVcfFiles("" + Environment.getExternalStorageDirectory());
        } else {
            activity3.errorHandler.sendEmptyMessage(1010);
        }
    }
}
