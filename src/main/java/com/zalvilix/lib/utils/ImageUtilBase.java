/*
 * Loads, resizes, stamps, captures and saves Android bitmaps. Decoding from a path first reads
 * only the image bounds, chooses a power-of-two sample size, then does the real decode. Large
 * images are scaled down through zoomImg so the longer side fits MAX_IMAGE_SIDE. Screenshots draw
 * the window's decor view into a new bitmap and crop off the top inset. createPrintBitmap copies a
 * source onto a fresh canvas and draws an optional watermark and caption on it.
 */
package com.zalvilix.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理工具类
 */
public class ImageUtilBase {
	/**
	 * dowithBigImage 处理后图片长边的最大像素
	 */
	private static final int MAX_IMAGE_SIDE = 800;
	/**
	 * 水印距图片边缘的距离
	 */
	private static final int PRINT_MARGIN = 10;

	/**
	 * 保存图片（PNG 格式，PNG 无损，quality 不影响结果），上级目录不存在时自动创建
	 * 
	 * @param bitmap   图片
	 * @param path     保存的全路径
	 * @param quality  压缩质量
	 */
	public static void SaveImage(Bitmap bitmap, String path, int quality) {
		if (bitmap == null || path == null) {
			return;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 按需要的宽高采样解码本地图片，文件不存在或无法解码返回 null
	 */
	public static Bitmap convertToBitmap(String path, int reqWidth, int reqHeight) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile reads only the header and fills outWidth and
		// outHeight without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = calculateInSampleSize(opts.outWidth, opts.outHeight, reqWidth, reqHeight);
		// The flag must be cleared here, otherwise the second decode would again return only
		// bounds and no bitmap.
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 在截图上添加水印（右下角）和文字（左下角），返回新图片
	 * 
	 * @param src        原图
	 * @param watermark  水印图片，可为 null
	 * @param text       文字，可为 null
	 */
	public static Bitmap createPrintBitmap(Bitmap src, Bitmap watermark, String text) {
		if (src == null) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		// Drawing goes into a new mutable ARGB_8888 bitmap, so src itself is left unchanged.
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(src, 0, 0, null);
		if (watermark != null) {
			// The watermark's bottom-right corner sits PRINT_MARGIN pixels in from the image
			// corner. On a 720x1280 image with a 100x40 mark, it is drawn at (610, 1230).
			canvas.drawBitmap(watermark, w - watermark.getWidth() - PRINT_MARGIN,
					h - watermark.getHeight() - PRINT_MARGIN, null);
		}
		if (text != null && text.length() > 0) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.GRAY);
			// Text size scales with the image width but never drops below 12. A 720-pixel-wide
			// image gives 24, and a 300-pixel-wide image gives 12.
			paint.setTextSize(Math.max(12, w / 30));
			// The y coordinate is the text baseline, so descenders can reach below h -
			// PRINT_MARGIN.
			canvas.drawText(text, PRINT_MARGIN, h - PRINT_MARGIN, paint);
		}
		return result;
	}

	/**
	 * 处理大图：长边超过 MAX_IMAGE_SIDE 时按比例缩小，否则原样返回；null 返回 null
	 */
	public static Bitmap dowithBigImage(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int max = Math.max(w, h);
		if (max <= MAX_IMAGE_SIDE) {
			return bitmap;
		}
		// Example: a 1600x1200 image gives a scale of 0.5 and a result of 800x600. Math.max(1,
		// ...) keeps a very thin side from rounding down to zero.
		float scale = (float) MAX_IMAGE_SIDE / max;
		return zoomImg(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)));
	}

	/**
	 * 解码本地图片，路径为空、文件不存在或无法解码返回 null
	 */
	public static Bitmap getBitmapByPath(String path) {
		// Unlike convertToBitmap, this decodes at full resolution with no sampling.
		if (path == null || path.length() == 0 || !new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 解码图片资源
	 */
	public static Bitmap getBitmapByResId(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * 截取 Activity 当前界面（不含状态栏），失败返回 null
	 */
	public static Bitmap takeScreenShot(Activity activity) {
		if (activity == null || activity.getWindow() == null) {
			return null;
		}
		View view = activity.getWindow().getDecorView();
		int width = view.getWidth();
		int height = view.getHeight();
		// A decor view that has not been laid out yet reports zero size, and createBitmap throws
		// on a zero dimension.
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// 去掉状态栏
		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame is the number of rows cropped from the top of the
		// capture.
		int statusBarHeight = frame.top;
		if (statusBarHeight > 0 && statusBarHeight < height) {
			Bitmap cut = Bitmap.createBitmap(bitmap, 0, statusBarHeight, width, height - statusBarHeight);
			// createBitmap can return the same instance when the region covers the whole source.
			// The full capture is recycled only when a separate copy was made.
			if (cut != bitmap) {
				bitmap.recycle();
			}
			return cut;
		}
		return bitmap;
	}

	/**
	 * 把图片缩放到指定宽高
	 */
	public static Bitmap zoomImg(Bitmap bitmap, int newWidth, int newHeight) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Scale factors are computed separately for each axis, so a target with a different aspect
		// ratio stretches the image. The true argument enables filtering.
		matrix.postScale((float) newWidth / width, (float) newHeight / height);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	/**
	 * 采样率：取 2 的幂，使采样后的宽高都不小于需要的宽高
	 */
	private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// A non-positive requested size disables sampling, and the image is decoded at full size.
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		// Doubling stops before either side would drop below the request. For 4000x3000 with a
		// request of 1000x750, the loop passes at 2 (2000x1500) and at 4 (1000x750) but not at 8,
		// so the result is 4.
		while ((width / (inSampleSize * 2)) >= reqWidth && (height / (inSampleSize * 2)) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
