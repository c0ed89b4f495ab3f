/*
 * Loads a bitmap for an ImageView in three tiers. The shared ImageLoader memory cache is checked
 * on the calling thread; a local file or a network download follows as a task on the "BITMAP" pool
 * queue. mImageViews records the newest address for each view, and the main-thread post checks it,
 * so a slower, older load never replaces a newer image. Downloads are written to localPath when
 * one is given, then decoded from that file at the requested size.
 */
package com.zalvilix.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.zalvilix.lib.core.ImageLoader;
import com.zalvilix.lib.core.ThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 图片异步加载：内存缓存 + 本地文件缓存 + 网络下载。
 * 内存缓存使用 com.zalvilix.lib.core.ImageLoader 的 mMemoryCache，以图片地址为键。
 */
public class BitmapManager {
	private static final String TAG = "BitmapManager";
	private static final String QUEUENAME = "BITMAP";
	private static BitmapManager mInstance = null;

	/**
	 * 每个 ImageView 最后一次请求的地址；列表复用行时，旧请求的结果不再设置到该 ImageView
	 */
	private final Map<ImageView, String> mImageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Bound to the main looper, so results reach the ImageView on the UI thread, whichever pool
	 * thread did the decoding.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private BitmapManager() {
	}

	public static synchronized BitmapManager getInstance() {
		if (mInstance == null) {
			mInstance = new BitmapManager();
		}
		return mInstance;
	}

	/**
	 * 清空图片内存缓存
	 */
	public static void clearBitmapMemoryCache() {
		ImageLoader.getInstance().mMemoryCache.evictAll();
	}

	/**
	 * 加载图片：先显示默认图片，再依次从内存缓存、本地缓存文件、网络获取，取到后设置到 ImageView。
	 * 网络下载的图片保存到本地缓存文件。
	 * 
	 * @param url          图片地址（作为内存缓存的键）
	 * @param localPath    本地缓存文件全路径
	 * @param imageView    显示图片的控件
	 * @param defaultBmp   默认图片，可为 null
	 * @param reqWidth     需要的宽度
	 * @param reqHeight    需要的高度
	 * @param memoryCache  是否把解码后的图片放入内存缓存
	 */
	public void loadBitmap(final String url, final String localPath, final ImageView imageView, Bitmap defaultBmp,
			final int reqWidth, final int reqHeight, final boolean memoryCache) {
		if (imageView == null) {
			return;
		}
		if (StringUtilBase.stringIsEmpty(url)) {
			// Removing the entry also makes any load still running for this view skip setting its
			// result.
			mImageViews.remove(imageView);
			if (defaultBmp != null) {
				imageView.setImageBitmap(defaultBmp);
			}
			return;
		}
		mImageViews.put(imageView, url);
		// The cache key is the address alone, so a bitmap cached at one size is shown for any
		// reqWidth and reqHeight.
		Bitmap cached = ImageLoader.getInstance().mMemoryCache.get(url);
		// A recycled bitmap counts as a miss and is loaded again.
		if (cached != null && !cached.isRecycled()) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (defaultBmp != null) {
			imageView.setImageBitmap(defaultBmp);
		}
		ThreadPool.getInstance(QUEUENAME).execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url, localPath, reqWidth, reqHeight);
				if (bitmap == null) {
					// On failure nothing more happens, and the default image stays.
					return;
				}
				if (memoryCache) {
					// The bitmap is cached even if the view has since moved on, so later requests
					// for this address still hit the cache.
					ImageLoader.getInstance().mMemoryCache.put(url, bitmap);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// 该 ImageView 已被用来显示别的图片时不再设置
						if (url.equals(mImageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * 本地缓存文件存在时直接解码，否则下载后保存到本地再解码
	 */
	private Bitmap getBitmap(String url, String localPath, int reqWidth, int reqHeight) {
		if (!StringUtilBase.stringIsEmpty(localPath) && new File(localPath).isFile()) {
			// If the existing file fails to decode, the code falls through, downloads again and
			// overwrites the file.
			Bitmap bitmap = ImageUtilBase.convertToBitmap(localPath, reqWidth, reqHeight);
			if (bitmap != null) {
				return bitmap;
			}
		}
		byte[] data = download(url);
		if (data == null || data.length == 0) {
			return null;
		}
		if (StringUtilBase.stringIsEmpty(localPath)) {
			// Without a cache path, the bytes are decoded at full size and reqWidth and reqHeight
			// are not used.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		FileUtilBase.saveFile(localPath, data, false);
		return ImageUtilBase.convertToBitmap(localPath, reqWidth, reqHeight);
	}

	/**
	 * 下载图片数据，失败返回 null
	 */
	private byte[] download(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoInput(true);
			// Any status other than 200 returns null and is only logged.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtilBase.LogD(TAG, "download " + url + " code=" + conn.getResponseCode());
				return null;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			LogUtilBase.LogD(TAG, "download " + url + " failed: " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
