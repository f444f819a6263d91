/*
 * Crops a bitmap to a centred square and masks it to a circle on a new transparent ARGB_8888
 * bitmap. It first draws an opaque rounded rect whose radius is half the side, which makes a
 * circle, then draws the source with SRC_IN so that only pixels inside that circle remain. The
 * byte-array overload decodes the data and then takes the same path.
 */
package com.taltevio.mobilepstn.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public final class CircleBitmapHelper {

	/**
	 * Overwritten on each call and returned to the caller, so the helper keeps a reference to its
	 * last result.
	 */
	private Bitmap roundedBitmap;

	public final Bitmap toCircle(Bitmap bitmap) {
		int intWidth = bitmap.getWidth();
		int intHeight = bitmap.getHeight();

		final float roundPx;
		final float left, top, right, bottom, dst_left, dst_top, dst_right,
				dst_bottom;

		// Portrait and square images keep their top square. For 100x160 the source is
		// (0,0,100,100) and the radius is 50. Integer division gives 101 wide a radius of 50.
		if (intWidth <= intHeight) {
			roundPx = intWidth / 2;

			left = 0;
			top = 0;
			right = intWidth;
			bottom = intWidth;
			intHeight = intWidth;

			dst_left = 0;
			dst_top = 0;
			dst_right = intWidth;
			dst_bottom = intWidth;
		} else {
			// Landscape images lose equal strips from both sides. For 200x100 the clip is 50, the
			// source is (50,0,150,100), the output is 100x100 and the radius is 50.
			roundPx = intHeight / 2;

			float clip = (intWidth - intHeight) / 2;

			left = clip;
			top = 0;
			right = intWidth - clip;
			bottom = intHeight;
			intWidth = intHeight;

			dst_left = 0;
			dst_top = 0;
			dst_right = intHeight;
			dst_bottom = intHeight;
		}

		// Both branches set intWidth and intHeight to the square's side, so the output is square.
		roundedBitmap = Bitmap.createBitmap(intWidth, intHeight,
				Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(roundedBitmap);

		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right,
				(int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top,
				(int) dst_right, (int) dst_bottom);
		final RectF rectFDst = new RectF(dst);

		paint.setAntiAlias(true);

		// Prepare for rounded bitmap
		canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
		paint.setColor(0xFF424242);
		canvas.drawRoundRect(rectFDst, roundPx, roundPx, paint);
		// SRC_IN keeps the source only where the circle has alpha, so the paint colour never shows
		// in the output.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(bitmap, src, dst, paint);

		return roundedBitmap;
	}

	public final Bitmap toCircle(byte[] bytes) {
		// decodeByteArray returns null for data it cannot decode, and toCircle(Bitmap) needs a
		// non-null bitmap.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		return toCircle(bitmap);
	}
}
