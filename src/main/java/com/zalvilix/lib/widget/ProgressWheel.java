/*
 * A circular progress view. The constructor reads sizes, colours and text from styled attributes
 * and falls back to the field defaults. setupPaints turns those into four paints. onSizeChanged
 * fits a centred square inside the padding, and onDraw draws the fill, the full rim, the bar arc
 * and then the centred text. setProgress and setText only store the value and invalidate; colours
 * and widths are fixed after construction.
 */
package com.zalvilix.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalvilix.lib.R;

/**
 * 圆形进度条
 * 
 * 进度单位是角度（0-360），中间显示文字。
 */
public class ProgressWheel extends View {

	/**
	 * These defaults are raw pixels; the one-argument constructor always uses them.
	 */
	private int mBarWidth = 20;
	private int mRimWidth = 20;
	private int mTextSize = 20;
	private int mBarColor = 0xAA000000;
	private int mRimColor = 0xAADDDDDD;
	private int mCircleColor = Color.TRANSPARENT;
	private int mTextColor = 0xFF000000;
	private String mText = "";
	/**
	 * Degrees of the bar; values past 360 draw a full circle.
	 */
	private int mProgress = 0;

	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mCircleBounds = new RectF();

	public ProgressWheel(Context context) {
		super(context);
		setupPaints();
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
		// getDimension returns pixels as a float; the cast truncates, so 20.7 px becomes 20.
		mBarWidth = (int) a.getDimension(R.styleable.ProgressWheel_barWidth, mBarWidth);
		mRimWidth = (int) a.getDimension(R.styleable.ProgressWheel_rimWidth, mRimWidth);
		mTextSize = (int) a.getDimension(R.styleable.ProgressWheel_textSize, mTextSize);
		mBarColor = a.getColor(R.styleable.ProgressWheel_barColor, mBarColor);
		mRimColor = a.getColor(R.styleable.ProgressWheel_rimColor, mRimColor);
		mCircleColor = a.getColor(R.styleable.ProgressWheel_circleColor, mCircleColor);
		mTextColor = a.getColor(R.styleable.ProgressWheel_textColor, mTextColor);
		// Checked first so a missing attribute keeps "" instead of a null string.
		if (a.hasValue(R.styleable.ProgressWheel_text)) {
			mText = a.getString(R.styleable.ProgressWheel_text);
		}
		// Every value has been copied into fields by now, so the TypedArray can be released.
		a.recycle();
		setupPaints();
	}

	private void setupPaints() {
		mBarPaint.setColor(mBarColor);
		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeWidth(mBarWidth);

		mRimPaint.setColor(mRimColor);
		mRimPaint.setStyle(Paint.Style.STROKE);
		mRimPaint.setStrokeWidth(mRimWidth);

		mCirclePaint.setColor(mCircleColor);
		mCirclePaint.setStyle(Paint.Style.FILL);

		mTextPaint.setColor(mTextColor);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setTextSize(mTextSize);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A centred square inset by half the widest stroke, so the strokes stay inside the view.
		int size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
		float inset = Math.max(mBarWidth, mRimWidth) / 2f;
		float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2f + inset;
		float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2f + inset;
		mCircleBounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A 360 degree sweep draws whole circles. The fill goes first, then the rim, then the bar,
		// so the bar covers the rim.
		canvas.drawArc(mCircleBounds, 360, 360, false, mCirclePaint);
		canvas.drawArc(mCircleBounds, 360, 360, false, mRimPaint);
		// The bar starts at the top (-90 degrees) and runs clockwise.
		canvas.drawArc(mCircleBounds, -90, Math.min(mProgress, 360), false, mBarPaint);
		if (mText != null && mText.length() > 0) {
			// Shifting the baseline by half of ascent plus descent centres the text on the
			// circle's middle.
			float y = mCircleBounds.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
			canvas.drawText(mText, mCircleBounds.centerX(), y, mTextPaint);
		}
	}

	/**
	 * 设置进度
	 * 
	 * @param progress 角度，360为一整圈
	 */
	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	/**
	 * 设置中间显示的文字
	 * 
	 * @param text 文字
	 */
	public void setText(String text) {
		mText = text;
		invalidate();
	}
}
