/*
 * Callback that receives a loaded Drawable together with the URL it came from.
 */
package com.taltevio.mobilepstn.utils;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
	void onLoaded(Drawable drawable, String url);
}
