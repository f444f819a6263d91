/*
 * Click handler for a dialog button that opens a separate store app by explicit component and
 * passes it this app's label, package name and version code, then closes the dialog.
 */
package com.taltevio.mobilepstn.activities;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class AppStoreLaunchListener implements View.OnClickListener {
    final MainActivity activity;
    private final Dialog dialog;

    AppStoreLaunchListener(MainActivity act, Dialog d) {
        activity = act;
        dialog = d;
    }

    @Override
    public final void onClick(View v) {
        Context c = activity;
        String appName = activity.appLabel;
        String packageName = activity.packageName;
        int versionCode = activity.versionCode;
        Intent intent = new Intent();
        intent.putExtra("appName", appName);
        intent.putExtra("packageName", packageName);
        intent.putExtra("versionCode", versionCode);
        // The target is named by a fixed package and class, so if that app is absent startActivity
        // throws and the catch only prints the stack trace.
        try {
            ComponentName name = new ComponentName(
                    "com.seldevo.appstore", "com.seldevo.appstore.MainActivity");
            intent.setComponent(name);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            c.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not the launch succeeded, so the dialog closes in both cases.
        dialog.dismiss();
    }
}
