/*
 * Draws the adapter's items as rows around a fixed center row. Drags, flings and animated moves
 * become a pixel offset, scrollingOffset, which doScroll turns into currentItem changes one row at
 * a time. Drags call doScroll straight from the GestureDetector; flings and animated moves run a
 * Scroller whose positions scrollRunnable feeds to doScroll frame by frame. When motion stops,
 * justify animates the leftover offset to the nearest row and finishScrolling ends the motion.
 * Change listeners fire for every row crossed; scroll listeners fire once at the start and once at
 * the end of each motion.
 */
package com.zalvilix.lib.ui.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.zalvilix.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件<br/>
 * 数据来自WheelAdapter，中间一行为当前选中项；拖动、快速滑动后自动对齐到最近的一项。
 */
public class WheelView extends View {

	/** 默认可见行数 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/** 文字大小(sp) */
	private static final int TEXT_SIZE_SP = 18;
	/** 单位文字大小(sp) */
	private static final int LABEL_SIZE_SP = 15;
	/** 对齐动画时长 */
	private static final int JUSTIFY_DURATION = 300;
	/** 文字颜色 */
	private static final int ITEM_COLOR = Color.rgb(0x66, 0x66, 0x66);
	/**
	 * Used for the selected row text and for the label.
	 */
	private static final int VALUE_COLOR = Color.rgb(0x22, 0x22, 0x22);
	/** 上下渐隐的颜色 */
	private static final int[] SHADOWS_COLORS = new int[] { 0xEEFFFFFF, 0x00FFFFFF };

	private WheelAdapter adapter = null;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label = null;

	private Paint itemPaint;
	private Paint valuePaint;
	private Paint labelPaint;
	/**
	 * Row height in pixels; every offset, step count and snap target is based on it.
	 */
	private int itemHeight;
	private int padding;

	private Drawable centerDrawable;
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	/** 当前内容的偏移(像素)，向下为正 */
	private int scrollingOffset = 0;
	/**
	 * True from the first drag, fling or animated move until finishScrolling, so the started and
	 * finished callbacks each fire once per motion. While it is true, the center row is drawn with
	 * itemPaint instead of the bold valuePaint.
	 */
	private boolean isScrollingPerformed = false;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * Last Scroller y already applied. Every animation starts the Scroller at 0, so this is reset
	 * to 0 whenever one begins, and each frame's delta is currY minus this value.
	 */
	private int lastScrollY;
	/**
	 * Tells scrollRunnable whether the running animation is a snap, which ends the motion, or a
	 * fling, which is followed by justify.
	 */
	private boolean isJustifying = false;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				context.getResources().getDisplayMetrics());
		float labelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, LABEL_SIZE_SP,
				context.getResources().getDisplayMetrics());
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(ITEM_COLOR);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setTextSize(textSize);
		valuePaint.setColor(VALUE_COLOR);
		valuePaint.setFakeBoldText(true);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setTextSize(labelSize);
		labelPaint.setColor(VALUE_COLOR);

		// 行高为文字高度的两倍
		itemHeight = (int) (textSize * 2);
		// Half the text size; used as the side margin in onMeasure and as the gap before the
		// label.
		padding = (int) (textSize / 2);

		// 布局里没有指定背景时使用默认的滚轮背景
		if (getBackground() == null) {
			setBackgroundResource(R.drawable.wheel_bg);
		}
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_middle);
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);

		gestureDetector = new GestureDetector(context, gestureListener);
		// With long press off, holding still before dragging still produces onScroll calls.
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
	}

	/**
	 * 设置数据适配器<br/>
	 * 新数据项数少于原来的当前项时(如31天换成28天)，当前项移到最后一项
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scroller.forceFinished(true);
		// The offset is cleared so the new data starts aligned on a row.
		scrollingOffset = 0;
		if (adapter == null || adapter.getItemsCount() == 0) {
			currentItem = 0;
		} else if (currentItem >= adapter.getItemsCount()) {
			// Example: currentItem 30 with a 28-item adapter becomes 27. This clamp does not
			// notify change listeners.
			currentItem = adapter.getItemsCount() - 1;
		}
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * 设置显示在选中项右侧的单位，如"年"
	 */
	public void setLabel(String newLabel) {
		label = newLabel;
		requestLayout();
		invalidate();
	}

	/**
	 * 设置是否循环滚动(最后一项之后接第一项)
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项，不带动画
	 */
	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * 设置当前项<br/>
	 * 循环模式下越界的index会折回到范围内，非循环模式下越界的index被忽略
	 * @param animated true 滚动到该项 false 直接跳到该项
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (isCyclic) {
				// Example: with count 12, index -1 gives ((-1 % 12) + 12) % 12 = 11, and index 13
				// gives 1; the double modulo keeps negative values in range.
				index = ((index % count) + count) % count;
			} else {
				return;
			}
		}
		if (index == currentItem) {
			return;
		}
		if (animated) {
			// A positive distance moves toward later items. currentItem then changes row by row
			// inside doScroll, so listeners see each index in between; in cyclic mode the wheel
			// travels the plain index difference.
			scrollBy((index - currentItem) * itemHeight);
		} else {
			scroller.forceFinished(true);
			// A direct jump clears the offset so the new item sits exactly centered.
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private void notifyScrollingStarted() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	private void notifyScrollingFinished() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		if (widthMode != MeasureSpec.EXACTLY) {
			// 按最长一项的字数估算宽度
			int maxLength = adapter != null ? adapter.getMaximumLength() : 0;
			// Estimates the width as the width of the digit 0 times the longest item length, plus
			// padding on both sides.
			int wanted = (int) (maxLength * valuePaint.measureText("0")) + padding * 2;
			if (label != null && label.length() > 0) {
				wanted += (int) labelPaint.measureText(label) + padding;
			}
			wanted = Math.max(wanted, getSuggestedMinimumWidth());
			// UNSPECIFIED takes the wanted width as it is; AT_MOST caps it at the parent's limit.
			width = widthMode == MeasureSpec.AT_MOST ? Math.min(wanted, width) : wanted;
		}
		if (heightMode != MeasureSpec.EXACTLY) {
			// The default height shows DEF_VISIBLE_ITEMS rows unless the suggested minimum is
			// larger.
			int wanted = Math.max(itemHeight * DEF_VISIBLE_ITEMS, getSuggestedMinimumHeight());
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int centerY = height / 2;

		// 中间选中行的背景
		centerDrawable.setBounds(0, centerY - itemHeight / 2, width, centerY + itemHeight / 2);
		centerDrawable.draw(canvas);

		if (adapter != null && adapter.getItemsCount() > 0) {
			int count = adapter.getItemsCount();
			// One extra row on each side so rows partly scrolled into view are drawn. Example: a
			// height of 5 rows gives 5 / 2 + 1 = 3, so rows -3 to 3 are drawn.
			int half = height / itemHeight / 2 + 1;
			float textCenterX = width / 2f;
			Paint.FontMetrics fm = itemPaint.getFontMetrics();
			// Moves the baseline so the middle of the text sits on the row center.
			float baseShift = -(fm.ascent + fm.descent) / 2;
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				if (isCyclic) {
					index = ((index % count) + count) % count;
				} else if (index < 0 || index >= count) {
					continue;
				}
				String text = adapter.getItem(index);
				if (text == null) {
					continue;
				}
				// scrollingOffset moves all rows together: with an offset of 40, every row is
				// drawn 40 px below its resting position.
				float y = centerY + i * itemHeight + scrollingOffset + baseShift;
				canvas.drawText(text, textCenterX, y, (i == 0 && !isScrollingPerformed) ? valuePaint : itemPaint);
			}
			// 单位紧跟在选中项文字右侧
			if (label != null && label.length() > 0) {
				String value = adapter.getItem(currentItem);
				float valueWidth = value != null ? valuePaint.measureText(value) : 0;
				// The label sits half the padding past the right edge of the centered value text
				// and stays in place while rows scroll.
				canvas.drawText(label, textCenterX + valueWidth / 2 + padding / 2, centerY + baseShift, labelPaint);
			}
		}

		// 上下渐隐
		int shadowHeight = Math.max(0, centerY - itemHeight / 2);
		topShadow.setBounds(0, 0, width, shadowHeight);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, height - shadowHeight, width, height);
		bottomShadow.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			// Returning true even without data consumes the rest of the gesture.
			return true;
		}
		// The detector returns true for an up event handled as a fling, and aligning then waits
		// for the fling to end; any other release, or a cancel, snaps at once.
		if (!gestureDetector.onTouchEvent(event)
				&& (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
			// 手指抬起且没有快速滑动，对齐到最近一项
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch during a fling or snap stops the animation and its pending frame, so the
			// finger takes over from the current offset.
			if (isScrollingPerformed) {
				scroller.forceFinished(true);
				isJustifying = false;
				removeCallbacks(scrollRunnable);
				return true;
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the previous y minus the current y, so negating it gives the downward
			// movement that doScroll expects.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			isJustifying = false;
			// Starts at 0 with an effectively unbounded range; only the deltas between frames
			// matter, and in non-cyclic mode doScroll's blocking at the ends stops the fling.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
			postOnAnimation(scrollRunnable);
			return true;
		}
	};

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			notifyScrollingStarted();
		}
	}

	/**
	 * 内容移动delta像素，每移过一行当前项随之改变
	 * @return 是否到达非循环模式的两端而被挡住
	 */
	private boolean doScroll(int delta) {
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		// 向下移动一行对应前一项
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		boolean blocked = false;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0 || pos >= count || (pos == 0 && scrollingOffset - steps * itemHeight > 0)
				|| (pos == count - 1 && scrollingOffset - steps * itemHeight < 0)) {
			// 两端不能再拉出空白
			pos = Math.max(0, Math.min(count - 1, pos));
			steps = currentItem - pos;
			scrollingOffset = steps * itemHeight;
			// Reporting the block lets scrollRunnable stop a fling or snap at the end.
			blocked = true;
		}
		scrollingOffset -= steps * itemHeight;
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
		return blocked;
	}

	/**
	 * 滚动distance像素后对齐，正数向后面的项滚动
	 */
	private void scrollBy(int distance) {
		startScrolling();
		scroller.forceFinished(true);
		lastScrollY = 0;
		isJustifying = true;
		// The Scroller runs from 0 to -distance, the opposite sign, because a positive offset
		// moves toward earlier items.
		scroller.startScroll(0, 0, 0, -distance, JUSTIFY_DURATION);
		postOnAnimation(scrollRunnable);
	}

	/**
	 * 把当前偏移对齐到最近的一行
	 */
	private void justify() {
		// Already aligned: no snap animation is needed, so the motion just ends.
		if (scrollingOffset == 0) {
			finishScrolling();
			return;
		}
		int offset = scrollingOffset;
		int target = 0;
		// Example with itemHeight 100: an offset of 60 snaps on to 100, which doScroll turns into
		// the previous item, while an offset of 30 animates back to 0.
		if (Math.abs(offset) > itemHeight / 2) {
			target = offset > 0 ? itemHeight : -itemHeight;
		}
		lastScrollY = 0;
		isJustifying = true;
		scroller.startScroll(0, 0, 0, target - offset, JUSTIFY_DURATION);
		postOnAnimation(scrollRunnable);
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			notifyScrollingFinished();
		}
		invalidate();
	}

	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset must run before getCurrY so the position is current for this
			// frame.
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			boolean blocked = false;
			if (delta != 0) {
				blocked = doScroll(delta);
			}
			// Frames keep being posted until the Scroller finishes or doScroll hits an end.
			if (more && !blocked) {
				postOnAnimation(this);
			} else if (!isJustifying) {
				// 快速滑动结束后再对齐
				scroller.forceFinished(true);
				justify();
			} else {
				// A snap has finished or was blocked: the offset is set to exactly 0 and the
				// motion ends.
				scroller.forceFinished(true);
				isJustifying = false;
				scrollingOffset = 0;
				finishScrolling();
			}
		}
	};
}
