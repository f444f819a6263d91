package com.taltevio.mobilepstn.contacts;

import android.view.View;

import com.taltevio.mobilepstn.activities.HoldCall_activity;
import com.taltevio.mobilepstn.model.MediaRecord;
import com.taltevio.mobilepstn.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the confirm button of the owning MemoListFragment dialog. It removes the checked records from
 * the segment store, deletes their files, then notifies the parent fragment's handler.
 */
final class MemoDeleteListener implements View.OnClickListener {

	MemoDeleteListener(MemoListFragment fragment) {
		this.owner = fragment;
	}

	@Override
	public final void onClick(final View v) {
		// Below the free-space threshold nothing is deleted. The dialog closes and message 4 goes
		// out instead.
		if (HoldCall_activity.getSystemFreeSpace() < HoldCall_activity.minFreeSpaceMb) {
			this.owner.dialog.cancel();
			this.owner.handler.sendEmptyMessage(4);
			return;
		}

		this.owner.confirmButton.setClickable(true);

		ArrayList<MediaRecord> selectedGroups = new ArrayList();
		
		int total = this.owner.items.size();
		// adapter.checkedStates is read by the same index as items, so it must hold at least
		// items.size() entries.
		for (int i = 0; i < total; i++) {
			if (this.owner.adapter.checkedStates.get(i).booleanValue()) {
				selectedGroups.add(this.owner.items.get(i));
			}
		}

		// Playback is stopped before any segment is removed.
		MiscUtils.stopPlayback();

		if (selectedGroups.size() > 0) {
			for (int i = 0; i < selectedGroups.size(); i++) {
				List<String> segmentPaths = this.owner.segmentStore.getSegmentNames(selectedGroups.get(i), 0, -1);
				for (int j = 0; j < segmentPaths.size(); j++) {
					String path = segmentPaths.get(j);
					MiscUtils.deleteFile(path);
				}
			}

		}
		// The rows go after their file paths have been read.
		this.owner.segmentStore.deleteSegments(selectedGroups);

		this.owner.handler.sendEmptyMessage(1);

		this.owner.editText.setText("");
		this.owner.dialog.cancel();
	}

	final MemoListFragment owner;
}
