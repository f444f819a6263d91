/*
 * Handles a row's play button; AppConfig.playingPosition decides the case. The same position
 * resumes the paused player. Any other active position is reset first. The value 1024 means
 * nothing is loaded. A fresh start shows the progress view, and the tracker follows the player.
 */
package com.taltevio.mobilepstn.adapter;

import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.taltevio.mobilepstn.utils.AppConfig;

final class PlayClickListener implements View.OnClickListener {
	final RecordAdapter adapter;
	private final int position;
	private final RecordHolder holder;

	PlayClickListener(RecordAdapter adapter, int position, RecordHolder holder) {
		this.adapter = adapter;
		this.position = position;
		this.holder = holder;
	}

	@Override
	public final void onClick(View v) {
		AppConfig.isPlaying = true;
		// If the first item was active, message 5 with this row's position goes to the dial
		// handler.
		if (AppConfig.playingPosition == 0) {
			Message msg = Message.obtain();
			msg.what = 5;
			msg.obj = position;
			adapter.app.dialHandler.sendMessage(msg);
		}
		// Example: tapping row 3 while row 1 plays resets row 1, releasing the player, then starts
		// row 3 fresh.
		if (AppConfig.playingPosition != position && AppConfig.playingPosition != 1024) {// another item is playing: reset it
			AppConfig.isTracking = false;
			RecordAdapter.resetHolder(adapter.holders.get(AppConfig.playingPosition));
		} else if (AppConfig.playingPosition == position) {// Continue playing
			RecordAdapter.player.start();
			holder.dateText.setVisibility(View.GONE);
			holder.playContainer.setVisibility(RelativeLayout.GONE);
			holder.progressBar.setVisibility(SeekBar.VISIBLE);
			holder.progressBar.setProgress(RecordAdapter.player.getCurrentPosition());
			holder.pauseContainer.setVisibility(RelativeLayout.VISIBLE);
			adapter.progressUpdater.startTracking(holder, RecordAdapter.player, position, adapter.app);
			return;
		}
		// This is set before play so that CompletionListener finds this row.
		AppConfig.playingPosition = position;
		// On failure, play has already reset the row and released the player.
		if (!adapter.play(holder, position)) {
			return;
		}
		holder.dateText.setVisibility(View.GONE);
		holder.playContainer.setVisibility(RelativeLayout.GONE);
		holder.progressBar.setVisibility(SeekBar.VISIBLE);
		holder.pauseContainer.setVisibility(RelativeLayout.VISIBLE);
		adapter.progressUpdater.startTracking(holder, RecordAdapter.player, position, adapter.app);
	}
}
