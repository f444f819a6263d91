/*
 * When the search dialog is cancelled, passes the task's activity to MainActivity.cancelSearch.
 */
package com.taltevio.mobilepstn.activities;

import android.content.DialogInterface;

final class SearchCancelListener implements DialogInterface.OnCancelListener {

	final SearchVcfTask task;

	SearchCancelListener(SearchVcfTask ta) {
		task = ta;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		MainActivity.cancelSearch(task.activity);
	}
}
