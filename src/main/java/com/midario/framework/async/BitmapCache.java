/*
 * Caches decoded bitmaps in memory under string keys through soft references, shared through a
 * lazily created singleton. put adds only keys that are not already present. When get finds a
 * cleared reference, it sweeps out every cleared entry, so later puts for those keys succeed.
 */
package com.midario.framework.async;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.midario.framework.HpLogger;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class BitmapCache {
	private static BitmapCache instance;

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	/**
	 * Soft references let the collector clear bitmaps, so contains can be true while get returns
	 * null.
	 */
	private Map<String, SoftReference<Bitmap>> cache;

	BitmapCache() {
		cache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	}

	public boolean contains(String key) {
		return cache.containsKey(key);
	}

	public boolean put(String imageUrl, Bitmap bitmap) {
		// Returns false for a null bitmap, an empty key, or a key already present even if its
		// bitmap was collected; such a key is freed only by the sweep in get.
		if (bitmap != null && !TextUtils.isEmpty(imageUrl) && contains(imageUrl) == false) {
			HpLogger.logInfo("BitmapCacheUtils", "put key" + imageUrl);
			cache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
			return true;
		}
		else
		{
			return false;
		}
	}

	public Bitmap get(String imageUrl) {
		Bitmap bitmap = null;
		SoftReference<Bitmap> softBitmap = cache.get(imageUrl);
		if (softBitmap != null) {
			bitmap = softBitmap.get();
			if (bitmap == null) {
				// Purge all entries whose bitmaps have been collected
				for (String key : cache.keySet()) {
					SoftReference<Bitmap> reference = cache.get(key);
					if (reference != null && reference.get() == null) {
						cache.remove(key);
						HpLogger.logInfo("BitmapCacheUtils", key + " miss!");
					}
				}
				HpLogger.logInfo("BitmapCacheUtils", "size:" + cache.size());
			}
		}

		return bitmap;
	}
}
