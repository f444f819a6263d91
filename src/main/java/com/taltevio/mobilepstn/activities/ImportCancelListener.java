/*
 * When the import progress dialog is cancelled, clears static importAllowed, so ImportTask stops
 * before parsing the next vCard string.
 */
package com.taltevio.mobilepstn.activities;

import android.content.DialogInterface;

final class ImportCancelListener implements DialogInterface.OnCancelListener {

    final ImportTask task;

    ImportCancelListener(ImportTask ta) {
        task = ta;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        MainActivity.importAllowed = false;
    }
}
