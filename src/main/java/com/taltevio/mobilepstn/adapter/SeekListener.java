/*
 * Lets the user drag a row's seek bar to move within the recording on the shared static player. It
 * acts only on user drags and only while a player exists.
 */
package com.taltevio.mobilepstn.adapter;

import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.taltevio.mobilepstn.utils.AppConfig;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
	final RecordAdapter adapter;
	private final RecordHolder holder;
	private final int position;

	SeekListener(RecordAdapter adapter, RecordHolder holder, int position) {
		this.adapter = adapter;
		this.holder = holder;
		this.position = position;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && RecordAdapter.player != null) {
			AppConfig.isTracking = false;
			// Dragging exactly to the end resets the row instead of seeking; the bar's max was set
			// to the duration.
			if (progress == RecordAdapter.player.getDuration()) {
				RecordAdapter.resetHolder(holder);
			} else {
				// Any other drag seeks and resumes, even from pause, and restarts progress
				// tracking.
				RecordAdapter.player.seekTo(progress);
				RecordAdapter.player.start();
				holder.pauseContainer.setVisibility(RelativeLayout.VISIBLE);
				holder.playContainer.setVisibility(RelativeLayout.GONE);
				adapter.progressUpdater.startTracking(holder, RecordAdapter.player, position, adapter.app);
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {

	}
}
