/*
 * A vertical seek bar built on AbsSeekBar's horizontal drawing. setThumb must come before the
 * first measure. onMeasure reads the thumb's intrinsic width into thumbWidth, which becomes both
 * the measured height and the offset that onDraw shifts by after rotating. Progress is set from
 * touch Y by updateProgressFromTouch and from D-pad keys remapped in dispatchKeyEvent. Both end in
 * the base class's usual setProgress and key handling.
 */
package com.taltevio.mobilepstn.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsSeekBar;

/**
 * Draws through a canvas rotated by -90 degrees, swaps width and height in onSizeChanged, and maps
 * touch Y to progress.
 */
public class VerticalSeekBar extends AbsSeekBar {

	/**
	 * Filled only by setThumb, and read in onMeasure.
	 */
	private Drawable thumb;
	private int measuredLength;
	private int thumbWidth;


	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Uses the platform seek bar style as the default.
	 */
	public VerticalSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	@Override
	protected void onDraw(Canvas c) {
		c.rotate(-90);
		// The shift uses the thumbWidth from the last onMeasure, so drawing depends on measuring
		// first.
		c.translate(-thumbWidth, 0);
		super.onDraw(c);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measuredLength = MeasureSpec.getSize(heightMeasureSpec)/2+MeasureSpec.getSize(heightMeasureSpec)/4;
		measuredLength = 336;
		// Needs a thumb set through setThumb before the first measure. The width is always 336 px
		// and the height is the thumb's width, whatever the spec.
		thumbWidth = thumb.getIntrinsicWidth();
		setMeasuredDimension(measuredLength, thumbWidth);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Width and height are swapped for super so the track lays out along the rotated axis.
		super.onSizeChanged(h, w, oldw, oldh);
	}

	/**
	 * Rotates D-pad keys a quarter turn: left to down, right to up, down to left, up to right.
	 * Only key-down events are dispatched; all others return false.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				event = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_DPAD_DOWN);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				event = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_DPAD_UP);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				event = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_DPAD_LEFT);
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				event = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_DPAD_RIGHT);
				break;
			default:
				event = new KeyEvent(KeyEvent.ACTION_DOWN, event.getKeyCode());
			}
			// Sends the remapped key to this view's own key handling. The default case rebuilds
			// the event from action and code alone, dropping meta state and repeat count.
			flag = event.dispatch(this);
		}
		return flag;
	}

	/**
	 * The bottom padding edge maps to 0 and the top padding edge to max. For example, height 336
	 * with no padding and y=84 gives 0.75, which is progress 75 of 100.
	 */
	private void updateProgressFromTouch(final MotionEvent event) {
		int height = getHeight();
		int usableHeight = height - getPaddingBottom() - getPaddingTop();
		int yProgress = (int) event.getY();
		float value = 0;
		// Touches past either padding edge clamp to 0 or max, so dragging beyond the bar never
		// gives out-of-range progress.
		if (yProgress > height - getPaddingBottom()) {
			value = 0;
		} else if (yProgress < getPaddingTop()) {
			value = 1;
		} else {
			value = (height - getPaddingBottom() - yProgress) / (float) usableHeight;
		}
		float progress = getMax() * value;
		Log.d("test.......+VerticalSeekBar", progress + "value");
		// The cast truncates, so 74.9 becomes 74.
		setProgress((int) progress);
	}

	@Override
	public void setThumb(Drawable thumb) {
		this.thumb = thumb;
		super.setThumb(thumb);
	}

	private TouchListener listener;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar returns false so the event passes on; an enabled one consumes every
		// action.
		if (isEnabled()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setPressed(true);
				if (listener != null) {
					TouchListener touchListener = listener;
				}
				// The first touch moves the progress straight to the touched point.
				updateProgressFromTouch(event);
				break;

			case MotionEvent.ACTION_MOVE:
				updateProgressFromTouch(event);
				if (getParent() != null) {
					// Stops the parent from taking over the gesture while dragging.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;

			case MotionEvent.ACTION_UP:
				updateProgressFromTouch(event);
			// ACTION_UP falls through so the pressed state is released for both up and cancel.
			case MotionEvent.ACTION_CANCEL:
				if (listener != null) {
					TouchListener touchListener = listener;
				}
				setPressed(false);
			default:
				break;
			}
			return true;
		}
		return false;
	}
}
