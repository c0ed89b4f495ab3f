// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.charts.PieChart: a plain View that keeps
// the PieData and settings the app gives it and draws them simply with Canvas: slices from the top,
// clockwise, the hole with its centre text, the slice values through the app's ValueFormatter (given
// percentages 0-100 when percent values are on) and the legend (slice names and colours).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Draws a pie chart on a plain View with Canvas: the slices clockwise from the top, the hole, the
 * centre text, the slice values and names, the legend and the description. It has no touch
 * handling, so a tap neither rotates the pie nor highlights a slice, unlike the library's
 * PieChart, which is a ViewGroup-based chart that does both.
 */
public class PieChart extends View {

	private PieData mData;
	private boolean mUsePercentValues = false;
	private boolean mDrawHole = true;
	private CharSequence mCenterText;
	private float mCenterTextSize = 12f;
	private int mCenterTextColor = Color.BLACK;
	/** 占半径的百分比 */
	private float mHoleRadiusPercent = 50f;
	private float mTransparentCircleRadiusPercent = 55f;
	private String mDescription = "Description";
	private boolean mDrawSliceText = true;
	private String mNoDataText = "No chart data available.";
	private String mNoDataTextDescription;
	private final Legend mLegend = new Legend();
	private final ViewPortHandler mViewPortHandler = new ViewPortHandler();

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Only the XML-inflation constructor exists here, so the chart cannot be built in code with
	 * just a Context, unlike the library, which also offers the one-argument and three-argument
	 * constructors.
	 */
	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUsePercentValues(boolean enabled) {
		this.mUsePercentValues = enabled;
		invalidate();
	}

	public void setDrawHoleEnabled(boolean enabled) {
		this.mDrawHole = enabled;
		invalidate();
	}

	public void setCenterText(CharSequence text) {
		this.mCenterText = text;
		invalidate();
	}

	public void setCenterTextSize(float sizeDp) {
		this.mCenterTextSize = sizeDp;
		invalidate();
	}

	public void setCenterTextColor(int color) {
		this.mCenterTextColor = color;
		invalidate();
	}

	public void setHoleRadius(float percent) {
		this.mHoleRadiusPercent = percent;
		invalidate();
	}

	public void setTransparentCircleRadius(float percent) {
		this.mTransparentCircleRadiusPercent = percent;
		invalidate();
	}

	public Legend getLegend() {
		return mLegend;
	}

	public void setDescription(String desc) {
		this.mDescription = desc;
		invalidate();
	}

	public void setDrawSliceText(boolean enabled) {
		this.mDrawSliceText = enabled;
		invalidate();
	}

	public void setNoDataText(String text) {
		this.mNoDataText = text;
		invalidate();
	}

	public void setNoDataTextDescription(String desc) {
		this.mNoDataTextDescription = desc;
		invalidate();
	}

	public void setData(PieData data) {
		this.mData = data;
		invalidate();
	}

	private float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		PieDataSet set = mData == null ? null : mData.getDataSet();
		if (set == null || set.getEntryCount() <= 0) {
			drawNoData(canvas);
			return;
		}
		List<String> xVals = mData.getXVals();

		// 图例占的地方
		RectF area = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		boolean legendRight = mLegend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART_CENTER;
		mPaint.setTextSize(dp(mLegend.getTextSize()));
		float formSize = dp(mLegend.getFormSize());
		float formToText = dp(mLegend.getFormToTextSpace());
		float rowHeight = Math.max(formSize, mPaint.descent() - mPaint.ascent());
		int legendCount = Math.min(xVals.size(), set.getEntryCount());
		float labelWidth = 0f;
		for (int i = 0; i < legendCount; i++) {
			labelWidth = Math.max(labelWidth, mPaint.measureText(xVals.get(i) == null ? "" : xVals.get(i)));
		}
		if (mLegend.isEnabled() && legendCount > 0) {
			if (legendRight) {
				area.right -= formSize + formToText + labelWidth + dp(10);
			} else {
				area.bottom -= rowHeight + dp(5);
			}
		}

		float radius = Math.max(Math.min(area.width(), area.height()) / 2f - dp(5), 0f);
		float cx = area.centerX();
		float cy = area.centerY();
		RectF circle = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

		float sum = 0f;
		for (int i = 0; i < set.getEntryCount(); i++) {
			sum += Math.abs(set.getEntryForIndex(i).getVal());
		}

		// 扇区：从正上方开始顺时针
		mPaint.setStyle(Paint.Style.FILL);
		float angle = 270f;
		for (int i = 0; i < set.getEntryCount(); i++) {
			float sweep = sum > 0f ? Math.abs(set.getEntryForIndex(i).getVal()) / sum * 360f : 0f;
			if (sweep > 0f) {
				mPaint.setColor(set.getColor(i));
				canvas.drawArc(circle, angle, sweep, true, mPaint);
			}
			angle += sweep;
		}

		// 中空
		if (mDrawHole) {
			mPaint.setColor(Color.WHITE);
			mPaint.setAlpha(100);
			canvas.drawCircle(cx, cy, radius * mTransparentCircleRadiusPercent / 100f, mPaint);
			mPaint.setAlpha(255);
			canvas.drawCircle(cx, cy, radius * mHoleRadiusPercent / 100f, mPaint);
		}

		// 中心文字，按换行分行居中
		if (!TextUtils.isEmpty(mCenterText)) {
			mPaint.setColor(mCenterTextColor);
			mPaint.setTextSize(dp(mCenterTextSize));
			mPaint.setTextAlign(Paint.Align.CENTER);
			String[] lines = mCenterText.toString().split("\n");
			float lineHeight = mPaint.descent() - mPaint.ascent();
			float y = cy - lineHeight * lines.length / 2f - mPaint.ascent();
			for (String line : lines) {
				canvas.drawText(line, cx, y, mPaint);
				y += lineHeight;
			}
		}

		// 扇区数值（开了百分比时是 0-100 的百分数）和扇区名
		if (mData.isDrawValuesEnabled() || mDrawSliceText) {
			DecimalFormat valueFormat = new DecimalFormat("###,###,##0.0");
			float labelRadius = mDrawHole ? (radius + radius * mHoleRadiusPercent / 100f) / 2f : radius * 0.7f;
			mPaint.setTextSize(dp(mData.getValueTextSize()));
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setColor(mData.getValueTextColor());
			float lineHeight = mPaint.descent() - mPaint.ascent();
			angle = 270f;
			for (int i = 0; i < set.getEntryCount(); i++) {
				Entry e = set.getEntryForIndex(i);
				float sweep = sum > 0f ? Math.abs(e.getVal()) / sum * 360f : 0f;
				double mid = Math.toRadians(angle + sweep / 2f);
				float x = cx + labelRadius * (float) Math.cos(mid);
				float y = cy + labelRadius * (float) Math.sin(mid);
				angle += sweep;
				if (mData.isDrawValuesEnabled()) {
					float value = mUsePercentValues ? e.getVal() / sum * 100f : e.getVal();
					// The formatter gets a ViewPortHandler that this class only constructs and
					// never gives the view's size, unlike the library, which passes the chart's
					// own sized handler.
					String text = mData.getValueFormatter() != null
							? mData.getValueFormatter().getFormattedValue(value, e, 0, mViewPortHandler)
							: valueFormat.format(value) + (mUsePercentValues ? " %" : "");
					canvas.drawText(text == null ? "" : text, x, y, mPaint);
					y += lineHeight;
				}
				if (mDrawSliceText && i < xVals.size() && xVals.get(i) != null) {
					canvas.drawText(xVals.get(i), x, y, mPaint);
				}
			}
		}

		// 图例：扇区名和颜色
		if (mLegend.isEnabled() && legendCount > 0) {
			mPaint.setTextSize(dp(mLegend.getTextSize()));
			mPaint.setTextAlign(Paint.Align.LEFT);
			float x = legendRight ? area.right + dp(5) : getPaddingLeft() + dp(5);
			float y = legendRight ? cy - rowHeight * legendCount / 2f : area.bottom + dp(5);
			for (int i = 0; i < legendCount; i++) {
				String label = xVals.get(i) == null ? "" : xVals.get(i);
				mPaint.setColor(set.getColor(i));
				canvas.drawRect(x, y + (rowHeight - formSize) / 2f, x + formSize, y + (rowHeight + formSize) / 2f, mPaint);
				mPaint.setColor(mLegend.getTextColor());
				canvas.drawText(label, x + formSize + formToText,
						y + rowHeight / 2f - (mPaint.ascent() + mPaint.descent()) / 2f, mPaint);
				if (legendRight) {
					y += rowHeight;
				} else {
					x += formSize + formToText + mPaint.measureText(label) + dp(mLegend.getXEntrySpace());
				}
			}
		}

		if (!TextUtils.isEmpty(mDescription)) {
			mPaint.setColor(Color.BLACK);
			mPaint.setTextAlign(Paint.Align.RIGHT);
			mPaint.setTextSize(dp(9));
			canvas.drawText(mDescription, getWidth() - getPaddingRight() - dp(10),
					getHeight() - getPaddingBottom() - dp(10), mPaint);
		}
	}

	private void drawNoData(Canvas canvas) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.rgb(247, 189, 51));
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(dp(12));
		canvas.drawText(mNoDataText == null ? "" : mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
		if (!TextUtils.isEmpty(mNoDataTextDescription)) {
			float offset = -mPaint.ascent() + mPaint.descent();
			canvas.drawText(mNoDataTextDescription, getWidth() / 2f, getHeight() / 2f + offset, mPaint);
		}
	}
}
