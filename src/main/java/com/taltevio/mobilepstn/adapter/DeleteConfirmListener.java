/*
 * Deletes the chosen recording once the user confirms. It stops playback, removes the store entry
 * and the file, removes the path and refreshes the list. If free space is below the limit, it only
 * closes the dialog and sends message 4.
 */
package com.taltevio.mobilepstn.adapter;

import android.view.View;

import com.taltevio.mobilepstn.activities.HoldCall_activity;
import com.taltevio.mobilepstn.utils.MiscUtils;

final class DeleteConfirmListener implements View.OnClickListener {
	final RecordAdapter adapter;
	private final int position;

	DeleteConfirmListener(RecordAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		// 剩余空间不足时
		if (HoldCall_activity.getSystemFreeSpace() < HoldCall_activity.minFreeSpaceMb) {
			adapter.deleteDialog.cancel();
			adapter.app.dialHandler.sendEmptyMessage(4);
		} else {
			MiscUtils.stopPlayback();
			adapter.recordStore.deleteSegment(adapter.paths.get(position));
			MiscUtils.deleteFile(adapter.paths.get(position));
			// Removing by index shifts later rows down, and notifyDataSetChanged rebinds them with
			// their new positions.
			adapter.paths.remove(position);
			adapter.notifyDataSetChanged();
			adapter.notifyIfEmpty();
			adapter.app.dialHandler.sendEmptyMessage(2);
			adapter.deleteDialog.cancel();
		}

	}
}
