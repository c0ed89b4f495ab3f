/*
 * Decodes image files downsampled toward a requested size and converts dp to pixels. A bounds-only
 * pass reads the dimensions, a power-of-two sample size is picked, and a second pass decodes at
 * that size.
 */
package com.zalvilix.app360.data.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具
 */
public class ImageUtil {

	/**
	 * 按所需宽高采样解码一个图片文件，文件不存在或无法解码时返回null
	 */
	public static Bitmap decodeSampledBitmapFromResource(String filePath, int reqWidth, int reqHeight) {
		if (filePath == null) {
			return null;
		}
		// 先只读尺寸
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// A file that is missing or can't be read leaves the dimensions non-positive, so null is
		// returned before the full decode.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 取2的幂作采样率，使采样后的宽高都不小于所需宽高
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			// Example: a 4000x3000 file with a 400x300 request gives halves of 2000x1500; the
			// factor doubles to 2, 4 and 8, then 250 falls below 400, so 8 is used and the result
			// is 500x375.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 75 dp at density 1.5 gives
		// 112.5 + 0.5, which is 113.
		return (int) (dpValue * scale + 0.5f);
	}
}
