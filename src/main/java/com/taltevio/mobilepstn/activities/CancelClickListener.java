/*
 * Click handler that cancels the activity's export path dialog, which also fires any cancel
 * listener set on that dialog.
 */
package com.taltevio.mobilepstn.activities;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	final MainActivity activity;

	CancelClickListener(MainActivity act) {
		activity = act;
	}

	@Override
	public final void onClick(View v) {
		activity.exportPathDialog.cancel();
	}

}
