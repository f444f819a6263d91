/*
 * Text paint is set up once in the constructor and used on every draw, after super.onDraw so the
 * word sits on top of the image. With no description, no text is drawn.
 */
package com.taltevio.mobilepstn.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An ImageButton that shows its content description as a word over its image, for the buttons
 * whose placeholder image carries none. The word shows and hides with the button.
 */
public class WordImageButton extends ImageButton {

    private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        wordPaint.setColor(Color.WHITE);
        wordPaint.setTextAlign(Paint.Align.CENTER);
        wordPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getContentDescription() != null) {
            // Centers the glyph box vertically, since ascent is negative. Example: height 100,
            // ascent -15 and descent 4 give (100 + 15 - 4) / 2 = 55.5.
            float baseline = (getHeight() - wordPaint.ascent() - wordPaint.descent()) / 2;
            canvas.drawText(getContentDescription().toString(), getWidth() / 2f, baseline, wordPaint);
        }
    }
}
