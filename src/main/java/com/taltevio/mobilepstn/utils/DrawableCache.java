package com.taltevio.mobilepstn.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.taltevio.mobilepstn.model.CallRecord;
import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.mobilepstn.model.MediaRecord;

import java.io.ByteArrayOutputStream;
import java.lang.ref.ReferenceQueue;
import java.util.Hashtable;

/**
 * 将缓存的Drawable以原始数据做key来取，优化效率
 */
public final class DrawableCache {
	private static DrawableCache inst;
	private static CircleBitmapHelper bmpHelper;

	/**
	 * Lazy singleton; the shared CircleBitmapHelper is created alongside it on first access.
	 */
	public static DrawableCache getInstance() {
		if (inst == null) {
			inst = new DrawableCache();
		}
		if (bmpHelper == null) {
			bmpHelper = new CircleBitmapHelper();
		}
		return inst;
	}
	
	private DrawableCache() {}
	
	private Bitmap bmp = null;
	// 保存软引用，以便杜绝OOM
	private Hashtable<String, CachedDrawableRef> cacheMap = new Hashtable<String, CachedDrawableRef>();
	/**
	 * Cleared CachedDrawableRefs are enqueued here so cacheDrawable can drop their map entries.
	 */
	private ReferenceQueue<Drawable> rq = new ReferenceQueue<Drawable>();
	private Drawable drawable;

	// 将Bitmap对象转换成Drawable对象
	private void makeDrawable(Context context, Bitmap bitmap) {
		// A null bitmap leaves the drawable field unchanged; callers reset it to null beforehand.
		if (bitmap != null) {
			drawable = new BitmapDrawable(context.getResources(), bitmap);
		}
	}

	// 先清除已被回收的引用，再用SoftReference包装Drawable保存到Hashtable中，供取用
	private void cacheDrawable(Drawable drawable, String key) {
		CachedDrawableRef ref = null;
		while(null != ( ref = (CachedDrawableRef)rq.poll() )) {
			cacheMap.remove(ref.key);
		}
		CachedDrawableRef item = new CachedDrawableRef(this, drawable, rq, key);
		cacheMap.put(key, item);
	}

	// 用Drawable的原始字节数组来判定是否需要重新获取Drawable
	// 如果需要重新获取，则将获取后到Drawable放入缓存并返回
	public final Drawable getDrawableFromData(CallRecord cr, Context context) {
		// The drawable field carries the result between helpers, so it is reset on every call.
		drawable = null;
		byte[] data = cr.getPhoto();
		// Key is the int sum of the bytes at index 0, 1, middle and last, plus the length. For
		// example, {1,2,3,4} gives 1+2+3+4+4 = 14. Bytes are signed, so keys can be negative.
		// Data shorter than two bytes has no key and gives no drawable.
		String keyStr = null;
		if (data != null && data.length > 1) {
			Integer key = (int) (data[0] + data[1] + data[data.length / 2] + data[data.length - 1] + data.length);
			keyStr = key.toString();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// All three getters use the same map and key formula, so equal sums from different record
		// types return the same drawable.
		if (keyStr != null && cacheMap.containsKey(keyStr)) {
			drawable = cacheMap.get(keyStr).get();
		}
		// A key not in the map and a reclaimed soft reference both rebuild the circular bitmap.
		if (drawable == null && keyStr != null) {
			bmp = bmpHelper.toCircle(data);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			makeDrawable(context, bmp);
			cacheDrawable(drawable, keyStr);
		}
		return drawable;
	}

	public final Drawable getDrawableFromInfo(ContactInfo info, Context context) {
		drawable = null;
		// 用个简单的算法把数组首、尾、中间几个字节值与长度加起来得到一个新的值，来对比两个数组是否相同
		// 速度肯定快过对比数组里每个单元的值，但相应的正确率低一些
		String key = null;
		if (info.getPhoto() != null && info.getPhoto().length > 1) {
			byte[] bytes = info.getPhoto();
			key = (bytes[0] + bytes[1] + bytes[bytes.length / 2] + bytes[bytes.length - 1] + bytes.length) + "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A photo shorter than two bytes has no key and gives no drawable.
		if (key != null && cacheMap.containsKey(key)) {
			drawable = cacheMap.get(key).get();
		}
		if (drawable == null && key != null) {
			byte[] data = info.getPhoto();
			bmp = bmpHelper.toCircle(data);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			makeDrawable(context, bmp);
			cacheDrawable(drawable, key);
		}
		return drawable;
	}
	
	public final Drawable getDrawableFromBlob(MediaRecord cr, Context context) {
		drawable = null;
		// 用个简单的算法把数组首、尾、中间几个字节值与长度加起来得到一个新的值，来对比两个数组是否相同
		// 速度肯定快过对比数组里每个单元的值，但相应的正确率低一些
		String key = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (cr.getThumbnail() != null && cr.getThumbnail().length > 1) {
			byte[] bytes = cr.getThumbnail();
			key = (bytes[0] + bytes[1] + bytes[bytes.length / 2] + bytes[bytes.length - 1] + bytes.length) + "";
		}
		
		// A thumbnail shorter than two bytes has no key, is not looked up and gives no drawable.
		if (key != null && cacheMap.containsKey(key)) {
			drawable = cacheMap.get(key).get();
		}
		if (drawable == null && key != null) {
			byte[] data = cr.getThumbnail();
			bmp = bmpHelper.toCircle(data);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			makeDrawable(context, bmp);
			cacheDrawable(drawable, key);
		}
		return drawable;
	}
}
