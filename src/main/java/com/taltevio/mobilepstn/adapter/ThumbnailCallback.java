/*
 * Puts an asynchronously loaded thumbnail into the grid image whose tag equals its path.
 */
package com.taltevio.mobilepstn.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.taltevio.mobilepstn.utils.DrawableCallback;

final class ThumbnailCallback implements DrawableCallback {
	final RecordAdapter adapter;

	ThumbnailCallback(RecordAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onLoaded(Drawable drawable, String url) {
		ImageView imageView = (ImageView) adapter.gridView.findViewWithTag(url);
		// If no view has the tag, no bound row carries that path, so the image is dropped.
		if (imageView != null) {
			imageView.setImageDrawable(drawable);
		}
	}
}
