/*
 * Closes the delete confirmation dialog stored on the adapter when the dialog's cancel button is
 * clicked.
 */
package com.taltevio.mobilepstn.adapter;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	final RecordAdapter adapter;

	CancelClickListener(RecordAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
		adapter.deleteDialog.cancel();
	}
}
