/*
 * Soft reference to a cached Drawable that carries its cache key. Once the reference is cleared
 * and polled from the queue, the owner can drop the matching map entry.
 */
package com.taltevio.mobilepstn.utils;

import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

final class CachedDrawableRef extends SoftReference<Drawable> {
	
	final DrawableCache owner;
	String key = "";
	public CachedDrawableRef(DrawableCache drawableCache, Drawable d, ReferenceQueue q, String key) {
		super(d, q);
		owner = drawableCache;
		this.key = key;
	}
	
}
