// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.charts.LineChart: a plain View that keeps
// the LineData and settings the app gives it and draws them simply with Canvas: y labels from the left
// axis (its formatter), x labels through the app's XAxisValueFormatter (called from the first visible
// index, every labelsToSkip+1 values, on each drawing pass), the lines with their circles, and the
// MarkerView at a tapped value. Dragging scrolls when fewer x values are visible than the data holds.
// Scaling, legend and easing are not drawn (the app turns scaling and the legend off).
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

public class LineChart extends View {

	/** y 轴标签个数（库的默认值） */
	private static final int Y_LABEL_COUNT = 6;

	private LineData mData;
	private String mDescription = "Description";
	private String mNoDataText = "No chart data available.";
	private String mNoDataTextDescription;
	private boolean mDrawBorders = false;
	private boolean mDrawGridBackground = true;
	private int mGridBackgroundColor = Color.rgb(240, 240, 240);
	private boolean mTouchEnabled = true;
	private boolean mDragEnabled = true;
	/** 缩放未实现；调用方都设为 false */
	private boolean mScaleEnabled = true;
	private boolean mPinchZoom = false;
	private final Legend mLegend = new Legend();
	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis();
	private final YAxis mAxisRight = new YAxis();
	private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
	private MarkerView mMarkerView;

	/** 一屏最多显示的 x 范围（x 序号单位）；NaN 表示全部显示 */
	private float mVisibleXRangeMaximum = Float.NaN;
	/** 可见区左边的 x 序号 */
	private float mLowestVisibleX = 0f;
	/** 动画进度：画出每条线前面这一比例的点 */
	private float mPhaseX = 1f;
	private ValueAnimator mAnimator;

	private Highlight mHighlight;

	// 上次绘制时的坐标换算，触摸时使用
	private final RectF mContentRect = new RectF();
	private float mPxPerX = 0f;
	private float mYMin = 0f;
	private float mYMax = 1f;

	private float mTouchStartX;
	private float mLastTouchX;
	private boolean mDragging;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawBorders(boolean enabled) {
		this.mDrawBorders = enabled;
		invalidate();
	}

	public void setDescription(String desc) {
		this.mDescription = desc;
		invalidate();
	}

	public void setNoDataTextDescription(String desc) {
		this.mNoDataTextDescription = desc;
		invalidate();
	}

	public void setDrawGridBackground(boolean enabled) {
		this.mDrawGridBackground = enabled;
		invalidate();
	}

	public void setGridBackgroundColor(int color) {
		this.mGridBackgroundColor = color;
		invalidate();
	}

	public void setTouchEnabled(boolean enabled) {
		this.mTouchEnabled = enabled;
	}

	public void setDragEnabled(boolean enabled) {
		this.mDragEnabled = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		// Only stored: no pinch or double-tap scaling ever happens in this stub, whatever the
		// value, while the library scales the chart when this is true.
		this.mScaleEnabled = enabled;
	}

	public void setPinchZoom(boolean enabled) {
		// Stored but never read here; in the library it makes a pinch scale both axes together.
		this.mPinchZoom = enabled;
	}

	public void setData(LineData data) {
		this.mData = data;
		this.mHighlight = null;
		invalidate();
	}

	public LineData getLineData() {
		return mData;
	}

	public Legend getLegend() {
		// The legend keeps its settings but this stub never draws it, unlike the library, which
		// draws it by default.
		return mLegend;
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public void setMarkerView(MarkerView v) {
		this.mMarkerView = v;
	}

	/** 一屏最多显示 maxXRange 个 x 序号的范围，其余靠拖动 */
	public void setVisibleXRangeMaximum(float maxXRange) {
		this.mVisibleXRangeMaximum = maxXRange;
		invalidate();
	}

	/** 把可见区的左边移到 xIndex（画的时候再限制在数据范围内） */
	public void moveViewToX(float xIndex) {
		this.mLowestVisibleX = xIndex;
		invalidate();
	}

	/** 线从左往右在 durationMillis 内逐步画出 */
	public void animateX(int durationMillis) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(0f, 1f);
		mAnimator.setDuration(durationMillis);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mPhaseX = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mPhaseX = 0f;
		mAnimator.start();
	}

	private float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	private int entryCount() {
		int count = 0;
		if (mData != null) {
			for (ILineDataSet set : mData.getDataSets()) {
				count += set.getEntryCount();
			}
		}
		return count;
	}

	/** x 序号范围：0 到 xValCount-1（只有一个值时当作 1） */
	private float deltaX() {
		return Math.max(mData.getXValCount() - 1, 1);
	}

	private float visibleSpan() {
		float deltaX = deltaX();
		if (Float.isNaN(mVisibleXRangeMaximum) || mVisibleXRangeMaximum <= 0f
				|| mVisibleXRangeMaximum >= deltaX) {
			return deltaX;
		}
		return mVisibleXRangeMaximum;
	}

	private float clampLowestX(float low) {
		float max = deltaX() - visibleSpan();
		if (low > max) {
			low = max;
		}
		return low < 0f ? 0f : low;
	}

	private float xPx(float xIndex) {
		return mContentRect.left + (xIndex - mLowestVisibleX) * mPxPerX;
	}

	private float yPx(float val) {
		return mContentRect.bottom - (val - mYMin) / (mYMax - mYMin) * mContentRect.height();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mData == null || entryCount() <= 0) {
			drawNoData(canvas);
			return;
		}
		List<ILineDataSet> dataSets = mData.getDataSets();
		List<String> xVals = mData.getXVals();

		// y 范围：数据的最小最大值，上下各留 10%；设了最小值就从它开始
		float min = Float.MAX_VALUE;
		float max = -Float.MAX_VALUE;
		for (ILineDataSet set : dataSets) {
			for (int i = 0; i < set.getEntryCount(); i++) {
				float v = set.getEntryForIndex(i).getVal();
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
		}
		float space = Math.abs(max - min) * 0.1f;
		// Only a custom minimum on the left axis is honoured; a custom maximum or label count set
		// on the axis is not read here, while the library applies both.
		mYMin = Float.isNaN(mAxisLeft.getCustomAxisMin()) ? min - space : mAxisLeft.getCustomAxisMin();
		mYMax = Math.max(max + space, mYMin);
		if (mYMax - mYMin == 0f) {
			mYMax += 1f;
			if (Float.isNaN(mAxisLeft.getCustomAxisMin())) {
				mYMin -= 1f;
			}
		}

		// y 标签
		float[] yValues = axisValues(mYMin, mYMax);
		String[] yTexts = new String[yValues.length];
		DecimalFormat yFormat = defaultFormat(yValues.length > 1 ? yValues[1] - yValues[0] : 1f);
		for (int i = 0; i < yValues.length; i++) {
			yTexts[i] = mAxisLeft.getValueFormatter() != null
					? mAxisLeft.getValueFormatter().getFormattedValue(yValues[i], mAxisLeft)
					: yFormat.format(yValues[i]);
		}
		mPaint.setTextSize(dp(mAxisLeft.getTextSize()));
		float yLabelWidth = 0f;
		for (String text : yTexts) {
			yLabelWidth = Math.max(yLabelWidth, mPaint.measureText(text == null ? "" : text));
		}

		// 内容区
		mPaint.setTextSize(dp(mXAxis.getTextSize()));
		float xLabelHeight = mPaint.descent() - mPaint.ascent();
		boolean xAtBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
		float left = getPaddingLeft() + (mAxisLeft.isEnabled() ? yLabelWidth + dp(5) : dp(10));
		float right = getWidth() - getPaddingRight() - (mAxisRight.isEnabled() ? yLabelWidth + dp(5) : dp(10));
		float top = getPaddingTop() + dp(10) + (xAtBottom ? 0f : xLabelHeight + dp(5));
		float bottom = getHeight() - getPaddingBottom() - dp(10) - (xAtBottom ? xLabelHeight + dp(5) : 0f);
		mContentRect.set(left, top, Math.max(right, left + 1f), Math.max(bottom, top + 1f));
		float span = visibleSpan();
		mLowestVisibleX = clampLowestX(mLowestVisibleX);
		mPxPerX = mContentRect.width() / span;

		// No axis lines are drawn along the content edges in this stub, while the library draws
		// them by default.
		if (mDrawGridBackground) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mGridBackgroundColor);
			canvas.drawRect(mContentRect, mPaint);
		}
		if (mDrawBorders) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(dp(1));
			mPaint.setColor(Color.BLACK);
			canvas.drawRect(mContentRect, mPaint);
		}

		// x 标签：从可见区第一个能显示标签的序号开始，每隔 labelsToSkip 个画一个；
		// 落在内容区外的不画，也不调格式化程序（与库相同）
		int modulus = mXAxis.getLabelsToSkip() + 1;
		int first = ((int) Math.floor(mLowestVisibleX) / modulus) * modulus;
		int last = Math.min(xVals.size() - 1, (int) Math.ceil(mLowestVisibleX + span));
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(dp(mXAxis.getTextSize()));
		float labelY = xAtBottom ? mContentRect.bottom + dp(5) - mPaint.ascent() : mContentRect.top - dp(5) - mPaint.descent();
		for (int i = first; i <= last; i += modulus) {
			float x = xPx(i);
			if (x + 1f < mContentRect.left || x - 1f > mContentRect.right) {
				continue;
			}
			String label = mXAxis.getValueFormatter() != null
					? mXAxis.getValueFormatter().getXValue(xVals.get(i), i, mViewPortHandler)
					: xVals.get(i);
			if (mXAxis.isDrawGridLinesEnabled()) {
				mPaint.setColor(Color.GRAY);
				mPaint.setStrokeWidth(dp(1));
				canvas.drawLine(x, mContentRect.top, x, mContentRect.bottom, mPaint);
			}
			mPaint.setColor(mXAxis.getTextColor());
			canvas.drawText(label == null ? "" : label, x, labelY, mPaint);
		}

		// y 标签
		mPaint.setTextSize(dp(mAxisLeft.getTextSize()));
		for (int i = 0; i < yValues.length; i++) {
			float y = yPx(yValues[i]);
			if (mAxisLeft.isDrawGridLinesEnabled()) {
				mPaint.setColor(Color.GRAY);
				mPaint.setStrokeWidth(dp(1));
				canvas.drawLine(mContentRect.left, y, mContentRect.right, y, mPaint);
			}
			float textY = y - (mPaint.ascent() + mPaint.descent()) / 2f;
			if (mAxisLeft.isEnabled()) {
				mPaint.setColor(mAxisLeft.getTextColor());
				mPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(yTexts[i], mContentRect.left - dp(5), textY, mPaint);
			}
			// The right axis repeats the left axis's label texts and text size; in the library it
			// formats and sizes its own labels.
			if (mAxisRight.isEnabled()) {
				mPaint.setColor(mAxisRight.getTextColor());
				mPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(yTexts[i], mContentRect.right + dp(5), textY, mPaint);
			}
		}

		// 线、圆点和数值
		canvas.save();
		canvas.clipRect(mContentRect);
		Path path = new Path();
		for (int s = 0; s < dataSets.size(); s++) {
			ILineDataSet set = dataSets.get(s);
			int count = (int) Math.ceil(set.getEntryCount() * mPhaseX);
			path.reset();
			for (int i = 0; i < count; i++) {
				Entry e = set.getEntryForIndex(i);
				if (i == 0) {
					path.moveTo(xPx(e.getXIndex()), yPx(e.getVal()));
				} else {
					path.lineTo(xPx(e.getXIndex()), yPx(e.getVal()));
				}
			}
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(dp(set.getLineWidth()));
			mPaint.setColor(set.getColor());
			canvas.drawPath(path, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < count; i++) {
				Entry e = set.getEntryForIndex(i);
				mPaint.setColor(set.getCircleColor(i));
				canvas.drawCircle(xPx(e.getXIndex()), yPx(e.getVal()), dp(set.getCircleRadius()), mPaint);
			}
			if (set.isDrawValuesEnabled()) {
				DecimalFormat valueFormat = defaultFormat(0.1f);
				mPaint.setTextAlign(Paint.Align.CENTER);
				mPaint.setTextSize(dp(set.getValueTextSize()));
				mPaint.setColor(set.getValueTextColor());
				for (int i = 0; i < count; i++) {
					Entry e = set.getEntryForIndex(i);
					String text = set.getValueFormatter() != null
							? set.getValueFormatter().getFormattedValue(e.getVal(), e, s, mViewPortHandler)
							: valueFormat.format(e.getVal());
					canvas.drawText(text == null ? "" : text, xPx(e.getXIndex()),
							yPx(e.getVal()) - dp(set.getCircleRadius()) - dp(2), mPaint);
				}
			}
		}

		Entry highlighted = highlightedEntry();
		if (highlighted != null) {
			ILineDataSet set = dataSets.get(mHighlight.getDataSetIndex());
			float x = xPx(highlighted.getXIndex());
			float y = yPx(highlighted.getVal());
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(dp(0.5f));
			mPaint.setColor(set.getHighLightColor());
			canvas.drawLine(x, mContentRect.top, x, mContentRect.bottom, mPaint);
			canvas.drawLine(mContentRect.left, y, mContentRect.right, y, mPaint);
		}
		canvas.restore();

		if (highlighted != null && mMarkerView != null) {
			float x = xPx(highlighted.getXIndex());
			float y = yPx(highlighted.getVal());
			mMarkerView.refreshContent(highlighted, mHighlight);
			mMarkerView.measureAndLayout();
			// 标记超出顶部时往下挪
			if (y - mMarkerView.getHeight() <= 0) {
				mMarkerView.draw(canvas, x, y + (mMarkerView.getHeight() - y));
			} else {
				mMarkerView.draw(canvas, x, y);
			}
		}

		drawDescription(canvas);
	}

	private void drawNoData(Canvas canvas) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.rgb(247, 189, 51));
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(dp(12));
		canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
		if (!TextUtils.isEmpty(mNoDataTextDescription)) {
			float offset = -mPaint.ascent() + mPaint.descent();
			canvas.drawText(mNoDataTextDescription, getWidth() / 2f, getHeight() / 2f + offset, mPaint);
		}
	}

	private void drawDescription(Canvas canvas) {
		if (TextUtils.isEmpty(mDescription)) {
			return;
		}
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextAlign(Paint.Align.RIGHT);
		mPaint.setTextSize(dp(9));
		canvas.drawText(mDescription, getWidth() - getPaddingRight() - dp(10),
				getHeight() - getPaddingBottom() - dp(10), mPaint);
	}

	/** 选中的点；数据变了、选中的已不存在时为 null */
	private Entry highlightedEntry() {
		if (mHighlight == null || mData == null
				|| mHighlight.getDataSetIndex() >= mData.getDataSets().size()) {
			return null;
		}
		ILineDataSet set = mData.getDataSets().get(mHighlight.getDataSetIndex());
		for (int i = 0; i < set.getEntryCount(); i++) {
			if (set.getEntryForIndex(i).getXIndex() == mHighlight.getXIndex()) {
				return set.getEntryForIndex(i);
			}
		}
		return null;
	}

	/** 标签值：把范围分成约 Y_LABEL_COUNT 段，段长取 1、2、5 乘 10 的幂 */
	private static float[] axisValues(float min, float max) {
		double rawInterval = (max - min) / Y_LABEL_COUNT;
		double magnitude = Math.pow(10, Math.floor(Math.log10(rawInterval)));
		double interval = Math.ceil(rawInterval / magnitude) * magnitude;
		if (interval / magnitude > 5) {
			interval = Math.floor(10 * magnitude);
		}
		double firstValue = Math.ceil(min / interval) * interval;
		double lastValue = Math.floor(max / interval) * interval;
		int n = (int) Math.round((lastValue - firstValue) / interval) + 1;
		if (n < 1) {
			n = 1;
		}
		float[] values = new float[n];
		for (int i = 0; i < n; i++) {
			values[i] = (float) (firstValue + i * interval);
		}
		return values;
	}

	/** 小数位数随间隔：间隔小于 1 时显示到它的第一位有效数字 */
	private static DecimalFormat defaultFormat(float interval) {
		int digits = interval >= 1f || interval <= 0f ? 0 : (int) Math.ceil(-Math.log10(interval));
		StringBuilder pattern = new StringBuilder("###,###,##0");
		if (digits > 0) {
			pattern.append('.');
			for (int i = 0; i < digits; i++) {
				pattern.append('0');
			}
		}
		return new DecimalFormat(pattern.toString());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTouchEnabled || mData == null || mPxPerX <= 0f) {
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mTouchStartX = x;
				mLastTouchX = x;
				mDragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (mDragEnabled && (mDragging
						|| Math.abs(x - mTouchStartX) > ViewConfiguration.get(getContext()).getScaledTouchSlop())) {
					mDragging = true;
					mLowestVisibleX = clampLowestX(mLowestVisibleX - (x - mLastTouchX) / mPxPerX);
					mLastTouchX = x;
					invalidate();
				}
				return true;
			// Scrolling stops when the finger lifts in this stub; the library by default keeps it
			// going with deceleration after a fling.
			case MotionEvent.ACTION_UP:
				if (!mDragging) {
					highlightNearest(x, event.getY());
					performClick();
				}
				return true;
			default:
				return true;
		}
	}

	/** 选中离点按处最近的点；再点同一个点取消选中 */
	private void highlightNearest(float x, float y) {
		Highlight nearest = null;
		float bestDx = Float.MAX_VALUE;
		float bestDy = Float.MAX_VALUE;
		List<ILineDataSet> dataSets = mData.getDataSets();
		for (int s = 0; s < dataSets.size(); s++) {
			ILineDataSet set = dataSets.get(s);
			for (int i = 0; i < set.getEntryCount(); i++) {
				Entry e = set.getEntryForIndex(i);
				float dx = Math.abs(xPx(e.getXIndex()) - x);
				float dy = Math.abs(yPx(e.getVal()) - y);
				if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
					bestDx = dx;
					bestDy = dy;
					nearest = new Highlight(e.getXIndex(), s);
				}
			}
		}
		if (nearest != null && mHighlight != null && nearest.getXIndex() == mHighlight.getXIndex()
				&& nearest.getDataSetIndex() == mHighlight.getDataSetIndex()) {
			nearest = null;
		}
		mHighlight = nearest;
		invalidate();
	}
}
