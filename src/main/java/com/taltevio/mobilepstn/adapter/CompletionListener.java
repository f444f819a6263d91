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
		AppConfig.isDebug = false;
		// The row is looked up by the active position, because the holder captured at play time
		// may have been rebound to another item.
		adapter.holders.get(AppConfig.bufferSize).dateText.setVisibility(View.VISIBLE);
		adapter.holders.get(AppConfig.bufferSize).playContainer.setVisibility(RelativeLayout.VISIBLE);
		adapter.holders.get(AppConfig.bufferSize).progressBar.setProgress(0);
		adapter.holders.get(AppConfig.bufferSize).progressBar.setVisibility(SeekBar.GONE);
		adapter.holders.get(AppConfig.bufferSize).pauseContainer.setVisibility(RelativeLayout.GONE);
		// Finishing item 0 sends message 5 with position 0, matching PlayClickListener.
		if (AppConfig.bufferSize == 0) {
			Message msg = Message.obtain();
			msg.what = 5;
			msg.obj = AppConfig.bufferSize;
			adapter.app.dialHandler.sendMessage(msg);
		}
		// This must come after the lookups above, because the holder list has no index 1024.
		AppConfig.bufferSize = 1024;
		RecordAdapter.resetHolder(holder);
	}
}
