/*
 * Keeps one process-wide LruCache of bitmaps, created on the first getInstance call and shared
 * through the public mMemoryCache field.
 */
package com.zalvilix.lib.core;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存（以图片地址为键），BitmapManager 加载的图片放在这里
 */
public class ImageLoader {
	private static ImageLoader mInstance = null;

	/**
	 * 最多占用应用可用内存的 1/8，按图片字节数（KB）计算
	 */
	public LruCache<String, Bitmap> mMemoryCache;

	private ImageLoader() {
		// Example: a 64 MB limit gives 67108864 / 1024 / 8 = 8192 KB; sizeOf counts KB to match.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized ImageLoader getInstance() {
		if (mInstance == null) {
			mInstance = new ImageLoader();
		}
		return mInstance;
	}
}
