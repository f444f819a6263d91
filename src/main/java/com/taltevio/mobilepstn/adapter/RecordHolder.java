package com.taltevio.mobilepstn.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The helper class for audio memo list item.
 */
public final class RecordHolder {
	/**
	 * Views of one record row, found once at inflate time and reused through the view's tag.
	 */
	final RecordAdapter adapter;
	public RecordHolder(RecordAdapter adapter) {
		this.adapter = adapter;
	}

	/** The FrameLayout. */
	FrameLayout frame;

	/** The TextView. */
	TextView dateText;

	/** The ProgressBar. */
	public SeekBar progressBar;

	/** The delete button. */
	ImageView deleteButton;

	/**
	 * Shown while idle or paused. pauseContainer is shown instead while playing.
	 */
	RelativeLayout playContainer;

	RelativeLayout pauseContainer;

	RelativeLayout noteContainer;

	ImageView startIcon;

	ImageView pauseIcon;

	/** The note image. */
	ImageView noteImage;
}
