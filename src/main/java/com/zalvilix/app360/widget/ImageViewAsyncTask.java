package com.zalvilix.app360.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载网络图片并显示到ImageView<br/>
 * execute(url)：url为空时什么也不做，下载失败时ImageView保持原来的图片。<br/>
 * isCache为true时图片保存在内存缓存中，同一url再次加载时不再下载。
 */
public class ImageViewAsyncTask extends AsyncTask<String, Void, Bitmap> {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;
	/** 内存缓存，最多占用可用内存的1/16 */
	private static final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private ImageView mImageView;
	private boolean isCache;

	public ImageViewAsyncTask(ImageView imageView, boolean isCache) {
		this.mImageView = imageView;
		this.isCache = isCache;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String url = params.length > 0 ? params[0] : null;
		if (url == null || url.length() == 0) {
			return null;
		}
		if (isCache) {
			Bitmap cached = mMemoryCache.get(url);
			if (cached != null) {
				return cached;
			}
		}
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoInput(true);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (bitmap != null && isCache) {
			mMemoryCache.put(url, bitmap);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null && mImageView != null) {
			mImageView.setImageBitmap(result);
		}
	}
}
