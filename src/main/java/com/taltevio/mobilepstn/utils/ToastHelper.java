/*
 * Shows short toasts through one shared Toast, so a new message replaces the current text instead
 * of queuing another toast.
 */
package com.taltevio.mobilepstn.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastHelper {
	
    private static Toast toast;

    public static void show(Context context, String str) {
        // The first caller's context builds the toast, and the static field keeps it referenced
        // afterwards.
        if (toast == null) {
            toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
        } else {
            toast.setText(str);
        }
        toast.show();
    }
}
