/*
 * Confirms an export: deletes any old file with the chosen name under external storage, bumps and
 * saves the vCard counter, closes the path dialog and starts an ExportTask.
 */
package com.taltevio.mobilepstn.activities;

import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;

import com.taltevio.mobilepstn.utils.Logger;

import java.io.File;

final class ExportClickListener implements View.OnClickListener {
    final MainActivity activity;

    ExportClickListener(MainActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(View v) {
        File f = new File(Environment.getExternalStorageDirectory(),
                activity.exportFileName);
        if (f.exists())
            f.delete();

        // 数字编号进行自动增加
        SharedPreferences.Editor edit = activity.vcfPrefs.edit();
        // commit writes synchronously, so the new count is stored before the export begins.
        activity.vcfCount = activity.vcfCount + 1;
        edit.putInt("count", activity.vcfCount);
        edit.commit();
        activity.exportPathDialog.cancel();
        Logger.error("lsl", "进入异步任务之前");
        new ExportTask(this, activity).execute();
    }
}
