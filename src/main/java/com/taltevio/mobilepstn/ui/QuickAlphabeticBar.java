/*
 * Vertical index bar that splits its height into 27 equal rows, "#" then A–Z. dispatchTouchEvent
 * maps the finger's y to a row, and only when the row changes passes its letter to the listener
 * and shows it in the optional overlay. Lifting or cancelling clears the selection, and onDraw
 * highlights the selected row.
 */
package com.taltevio.mobilepstn.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class QuickAlphabeticBar extends ImageButton {

	private String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private TextView overlayText;
	private int selectedIndex = -1;
	private ValueCallback listener;
	private Paint paint = new Paint();

	public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuickAlphabeticBar(Context context) {
		super(context);
	}

	public final void setOverlayText(TextView overlayText) {
		this.overlayText = overlayText;
	}

	public final void setListener(ValueCallback valueCallback) {
		this.listener = valueCallback;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent motionEvent) {
		final int action = motionEvent.getAction();
		final float y = motionEvent.getY();
		final int oldSelected = selectedIndex;
		final ValueCallback tempListener = listener;
		final int h = this.getHeight();
		final float y1 = y / h;
		// With h=540 and y=110, 110/540·27 = 5.5 truncates to 5, "E". A small negative y truncates
		// to 0, "#", while y at or past the bottom edge gives 27 or more and is ignored.
		final int c = (int) (y1 * letters.length);

		switch (action) {
		case MotionEvent.ACTION_UP:
			selectedIndex = -1;
			invalidate();
			if (overlayText != null) {
				overlayText.setVisibility(View.INVISIBLE);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			selectedIndex = -1;
			invalidate();
			if (overlayText != null) {
				overlayText.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			if (oldSelected != c && c >= 0 && c < letters.length) {
				if (tempListener != null) {
					tempListener.onValue(letters[c]);
				}
				if (overlayText != null) {
					overlayText.setText(letters[c]);
					overlayText.setVisibility(View.VISIBLE);
				}
				selectedIndex = c;
				invalidate();
			}
			break;
		}

		// Every event is consumed and super is never called, so the button's own press and click
		// handling never runs.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = this.getHeight();
		int w = this.getWidth();
		// Integer row height, e.g. 540/27 = 20. Each letter is centred across, with its baseline
		// at the bottom of its row.
		int singleHeight = h / letters.length;

		for (int i = 0; i < letters.length; i++) {

			paint.setColor(Color.parseColor("#ffffff"));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			float fontSize = 20;
			paint.setTextSize(fontSize);

			if (i == selectedIndex) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}

			float xPos = w / 2 - paint.measureText(letters[i]) / 2;
			float y = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], xPos, y, paint);

			// Reset drops the highlight color and fake bold, which is why every style is set again
			// for each letter.
			paint.reset();
		}

	}
}
