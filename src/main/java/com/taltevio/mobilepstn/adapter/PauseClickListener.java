/*
 * Pauses the shared player for a row and shows its play control, then clears the tracking and
 * playing flags even if nothing was playing.
 */
package com.taltevio.mobilepstn.adapter;

import android.view.View;

import com.taltevio.mobilepstn.utils.AppConfig;

final class PauseClickListener implements View.OnClickListener {
	final RecordAdapter adapter;
	private final RecordHolder holder;

	PauseClickListener(RecordAdapter adapter, RecordHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public final void onClick(View v) {
		RecordAdapter.pausePlayback(holder);
		AppConfig.isTracking = false;
		AppConfig.isPlaying = false;
	}
}
