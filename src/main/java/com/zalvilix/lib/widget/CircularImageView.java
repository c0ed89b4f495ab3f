/*
 * Draws the normal ImageView content through a circular clip inscribed in the padded area, reusing
 * one Path across draws. The canvas is saved before clipping and restored after super.onDraw, so
 * the clip does not affect anything drawn later.
 */
package com.zalvilix.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）
 * 
 * 图片按控件内切圆裁剪后绘制。
 */
public class CircularImageView extends ImageView {

	/**
	 * Kept as a field and reset on each draw so that onDraw does not allocate a new Path.
	 */
	private final Path mClipPath = new Path();

	public CircularImageView(Context context) {
		super(context);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing at all is drawn when the padding leaves no room.
		if (width <= 0 || height <= 0) {
			return;
		}
		// The circle is centred in the padded area, its diameter the shorter side.
		float radius = Math.min(width, height) / 2f;
		mClipPath.reset();
		// Example: a 100x80 view with 10 padding on every side gives an 80x60 area, radius 30,
		// centred at (50, 40).
		mClipPath.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
