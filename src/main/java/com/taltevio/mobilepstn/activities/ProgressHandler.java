/*
 * Drives the import progress dialog on the main thread: 444 sets the maximum and the count and
 * percent formats, 111 sets current progress, and 101 marks an import error.
 */
package com.taltevio.mobilepstn.activities;

import android.os.Handler;
import android.os.Message;

import java.text.NumberFormat;

/**
 * 进度条加载
 *
 */
final class ProgressHandler extends Handler {
    final MainActivity activity;

    ProgressHandler(MainActivity act) {
        activity = act;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
// 设置进度条最大进度值
            case 444:
                // The message's obj must be a boxed Integer.
                int total = (Integer) message.obj;
                // A total of zero or less leaves the dialog with no formats and its old maximum.
                if (total > 0) {
                    // Shows the count as current/max, e.g. 3/12, and the percent with no decimals,
                    // e.g. 25%.
                    activity.progressDialog
                            .setProgressNumberFormat("%1d/%2d");
                    NumberFormat numberFormat = NumberFormat
                            .getPercentInstance();
                    numberFormat.setMaximumFractionDigits(0);

                    activity.progressDialog
                            .setProgressPercentFormat(numberFormat);
                    activity.progressDialog.setMax(total);
                }
                break;

            case 111: // 增加进度
                activity.progressDialog.setProgress((Integer) message.obj);
                break;

            case 101: // 导入出错
                // Only sets the flag; ImportTask.onPostExecute shows the error toast and resets
                // isProcessing.
                activity.isProcessing = true;
                break;
        }
    }
}
