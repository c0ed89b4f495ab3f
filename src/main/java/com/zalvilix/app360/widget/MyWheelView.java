package com.zalvilix.app360.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 单列滚动选择控件(血糖试纸代码选择)<br/>
 * 中间一行为选中项；上下拖动时随经过的行通知selecting，松开后对齐到最近一行并通知endSelect。
 */
public class MyWheelView extends View {

	/** 可见行数 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int SELECTED_TEXT_SIZE_SP = 24;
	private static final int NORMAL_TEXT_SIZE_SP = 18;
	private static final int SELECTED_COLOR = Color.rgb(0x3E, 0x8E, 0xDE);
	private static final int NORMAL_COLOR = Color.rgb(0x99, 0x99, 0x99);
	private static final int LINE_COLOR = Color.rgb(0xDD, 0xDD, 0xDD);
	/** 对齐动画时长 */
	private static final int JUSTIFY_DURATION = 200;

	private ArrayList<String> dataList = new ArrayList<String>();
	/** 选中项的下标 */
	private int selected = 0;
	/** 内容偏移(像素)，向下为正 */
	private int moveOffset = 0;
	private float lastY;
	private boolean isTouching = false;

	private Paint selectedPaint;
	private Paint normalPaint;
	private Paint linePaint;
	private int defaultItemHeight;

	private Scroller scroller;
	private int lastScrollY;

	private OnSelectListener onSelectListener;

	public MyWheelView(Context context) {
		super(context);
		init(context);
	}

	public MyWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float selectedSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, SELECTED_TEXT_SIZE_SP,
				context.getResources().getDisplayMetrics());
		float normalSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, NORMAL_TEXT_SIZE_SP,
				context.getResources().getDisplayMetrics());
		selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectedPaint.setTextSize(selectedSize);
		selectedPaint.setColor(SELECTED_COLOR);
		selectedPaint.setTextAlign(Paint.Align.CENTER);
		normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		normalPaint.setTextSize(normalSize);
		normalPaint.setColor(NORMAL_COLOR);
		normalPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
		defaultItemHeight = (int) (selectedSize * 2);
		scroller = new Scroller(context);
	}

	/**
	 * 设置选择的数据，选中项回到第一项
	 */
	public void setData(ArrayList<String> data) {
		dataList = data != null ? data : new ArrayList<String>();
		selected = 0;
		moveOffset = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * 设置默认选中的下标，超出数据范围时不改变
	 */
	public void setDefault(int index) {
		if (index < 0 || index >= dataList.size()) {
			return;
		}
		scroller.forceFinished(true);
		selected = index;
		moveOffset = 0;
		invalidate();
	}

	/**
	 * @return 选中项的下标
	 */
	public int getSelected() {
		return selected;
	}

	/**
	 * @return 选中项的文字，没有数据时为null
	 */
	public String getSelectedText() {
		if (selected < 0 || selected >= dataList.size()) {
			return null;
		}
		return dataList.get(selected);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	/**
	 * 选择监听
	 */
	public interface OnSelectListener {
		/** 停止滚动后的选中项 */
		public void endSelect(int id, String text);

		/** 滚动中经过的选中项 */
		public void selecting(int id, String text);
	}

	private int getItemHeight() {
		int height = getHeight();
		return height > 0 ? height / VISIBLE_ITEMS : defaultItemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize((int) (selectedPaint.measureText("0000")) + getPaddingLeft() + getPaddingRight(),
				widthMeasureSpec);
		int height = resolveSize(defaultItemHeight * VISIBLE_ITEMS, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;

		// 选中行的上下两条线
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = selected + i;
			if (index < 0 || index >= dataList.size()) {
				continue;
			}
			Paint paint = (i == 0) ? selectedPaint : normalPaint;
			float y = centerY + i * itemHeight + moveOffset;
			// 离中心越远越淡
			float distance = Math.abs(y - centerY) / (itemHeight * (half + 1));
			paint.setAlpha((int) (255 * Math.max(0f, 1f - distance)));
			Paint.FontMetrics fm = paint.getFontMetrics();
			canvas.drawText(dataList.get(index), centerX, y - (fm.ascent + fm.descent) / 2, paint);
		}
		selectedPaint.setAlpha(255);
		normalPaint.setAlpha(255);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (dataList.size() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			removeCallbacks(justifyRunnable);
			isTouching = true;
			lastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			doMove((int) (y - lastY), true);
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isTouching = false;
			justify();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 内容移动delta像素，移过一行选中项随之改变，两端不能再拉出空白
	 */
	private void doMove(int delta, boolean notify) {
		int itemHeight = getItemHeight();
		moveOffset += delta;
		int steps = moveOffset / itemHeight;
		int pos = selected - steps;
		int last = dataList.size() - 1;
		int rest = moveOffset - steps * itemHeight;
		if (pos < 0 || (pos == 0 && rest > 0)) {
			pos = 0;
			rest = 0;
		} else if (pos > last || (pos == last && rest < 0)) {
			pos = last;
			rest = 0;
		}
		moveOffset = rest;
		if (pos != selected) {
			selected = pos;
			if (notify && onSelectListener != null) {
				onSelectListener.selecting(selected, dataList.get(selected));
			}
		}
		invalidate();
	}

	/**
	 * 对齐到最近的一行，结束后通知endSelect
	 */
	private void justify() {
		int itemHeight = getItemHeight();
		int target = 0;
		if (Math.abs(moveOffset) > itemHeight / 2) {
			target = moveOffset > 0 ? itemHeight : -itemHeight;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, target - moveOffset, JUSTIFY_DURATION);
		postOnAnimation(justifyRunnable);
	}

	private Runnable justifyRunnable = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			if (currY != lastScrollY) {
				doMove(currY - lastScrollY, true);
				lastScrollY = currY;
			}
			if (more) {
				postOnAnimation(this);
			} else if (!isTouching) {
				moveOffset = 0;
				invalidate();
				if (onSelectListener != null) {
					onSelectListener.endSelect(selected, dataList.get(selected));
				}
			}
		}
	};
}
