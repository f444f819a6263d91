/*
 * On a MediaPlayer error, shows the error toast and returns the row to idle, releasing the shared
 * player.
 */
package com.taltevio.mobilepstn.adapter;

import android.media.MediaPlayer;

import com.taltevio.mobilepstn.utils.ToastHelper;

final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
	final RecordAdapter adapter;
	private final RecordHolder holder;

	PlaybackErrorListener(RecordAdapter adapter, RecordHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		ToastHelper.show(adapter.context, "录音状态异常，请刷新录音列表！");
		RecordAdapter.resetHolder(holder);
		// Returning false makes MediaPlayer also call its completion listener.
		return false;
	}
}
