/*
 * When the export progress dialog is cancelled, clears the static exportAllowed flag, which
 * ExportTask checks before writing each full page.
 */
package com.taltevio.mobilepstn.activities;

import android.content.DialogInterface;

final class ExportCancelListener implements DialogInterface.OnCancelListener {

	final ExportTask task;

	ExportCancelListener(ExportTask ta) {
		task = ta;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		MainActivity.exportAllowed = false;
	}
}
