/*
 * Closes the fragment's current delete dialog without deleting anything.
 */
package com.taltevio.mobilepstn.contacts;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

	CancelClickListener(CallLogDetailFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onClick(View view) {
	  owner.deleteDialog.cancel();
	}

	final CallLogDetailFragment owner;
}
