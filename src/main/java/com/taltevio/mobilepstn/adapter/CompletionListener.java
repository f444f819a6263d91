/*
 * Returns the playing row to its idle look when the shared MediaPlayer finishes a recording, then
 * releases the player through RecordAdapter.resetHolder.
 */
package com.taltevio.mobilepstn.adapter;

import android.media.MediaPlayer;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.taltevio.mobilepstn.utils.AppConfig;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
	final RecordAdapter adapter;
	private final RecordHolder holder;

	CompletionListener(RecordAdapter adapter, RecordHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		AppConfig.isTracking = false;
		// The row is found in adapter.holders by AppConfig.playingPosition, which must still hold
		// the index set by PlayClickListener when completion fires.
		adapter.holders.get(AppConfig.playingPosition).dateText.setVisibility(View.VISIBLE);
		adapter.holders.get(AppConfig.playingPosition).playContainer.setVisibility(RelativeLayout.VISIBLE);
		adapter.holders.get(AppConfig.playingPosition).progressBar.setProgress(0);
		adapter.holders.get(AppConfig.playingPosition).progressBar.setVisibility(SeekBar.GONE);
		adapter.holders.get(AppConfig.playingPosition).pauseContainer.setVisibility(RelativeLayout.GONE);
		// Only when the first item finishes is message 5, carrying its position, posted to the
		// dial handler.
		if (AppConfig.playingPosition == 0) {
			Message msg = Message.obtain();
			msg.what = 5;
			msg.obj = AppConfig.playingPosition;
			adapter.app.dialHandler.sendMessage(msg);
		}
		// 1024 marks that no item is active.
		AppConfig.playingPosition = 1024;
		RecordAdapter.resetHolder(holder);
	}
}
