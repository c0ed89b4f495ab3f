/*
 * Moves an activity's window content into this frame and slides it right as the user drags from
 * the left edge. onInterceptTouchEvent records the down point and whether it fell in the edge
 * strip, then claims the gesture once the move is rightward past touch slop and more horizontal
 * than vertical. onTouchEvent follows the finger and, on release, either finishes the activity
 * with no close animation or snaps the content back. dispatchDraw paints a shadow left of the
 * moved content. Until attachToActivity runs, touches fall through to FrameLayout's defaults.
 */
package com.zalvilix.lib.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 滑动返回的布局
 * 
 * attachToActivity()把Activity窗口的内容移到本布局中；从左边缘向右滑动超过宽度的三分之一时结束该Activity，
 * 不足则内容回到原位。
 */
public class SwipeBackLayout extends FrameLayout {

	/**
	 * Width in dp of the strip at the left edge where a swipe may start.
	 */
	private static final int EDGE_SIZE_DP = 20;
	/**
	 * Width in dp of the shadow drawn left of the moving content.
	 */
	private static final int SHADOW_WIDTH_DP = 10;

	private Activity mActivity = null;
	private View mContentView = null;
	private final int mTouchSlop;
	private final int mEdgeSize;
	private final int mShadowWidth;
	private final GradientDrawable mShadow;
	private float mDownX;
	private float mDownY;
	private boolean mDragging = false;
	private boolean mFromEdge = false;

	public SwipeBackLayout(Context context) {
		this(context, null);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// dp to px, rounded to nearest: at density 2.625, 20 dp gives 52.5 + 0.5, which is 53 px.
		mEdgeSize = (int) (EDGE_SIZE_DP * density + 0.5f);
		mShadowWidth = (int) (SHADOW_WIDTH_DP * density + 0.5f);
		// Fades from fully transparent on the left to translucent black at the content's edge.
		mShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0x00000000, 0x55000000 });
	}

	/**
	 * 把Activity的窗口内容放入本布局
	 * 
	 * @param activity 要支持滑动返回的Activity
	 */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		// getResourceId yields 0 when the theme has no drawable there, and then the background is
		// left as it is.
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();

		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
		// The window background moves with the content, so the previous screen shows behind it.
		if (background != 0) {
			decorChild.setBackgroundResource(background);
		}
		// Removal must come first, since a view with a parent cannot be added to another.
		decor.removeView(decorChild);
		addView(decorChild);
		mContentView = decorChild;
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mFromEdge = mDownX <= mEdgeSize;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			// Only a mostly horizontal rightward move that began at the left edge is taken over.
			if (mFromEdge && dx > mTouchSlop && Math.abs(dy) < dx) {
				mDragging = true;
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mContentView == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the down event.
			return mFromEdge;
		case MotionEvent.ACTION_MOVE:
			if (mFromEdge) {
				mDragging = true;
				// Math.max keeps the content from moving left of its resting place.
				mContentView.setTranslationX(Math.max(0, event.getX() - mDownX));
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Finishes only on a real up past one third of the width (360 px on a 1080 px screen);
			// cancel always snaps back.
			if (mDragging && event.getActionMasked() == MotionEvent.ACTION_UP
					&& mContentView.getTranslationX() > getWidth() / 3f) {
				if (mActivity != null) {
					mActivity.finish();
					mActivity.overridePendingTransition(0, 0);
				}
			} else {
				mContentView.setTranslationX(0);
			}
			mDragging = false;
			mFromEdge = false;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mContentView != null && mContentView.getTranslationX() > 0) {
			int left = (int) mContentView.getTranslationX();
			// Shadow spans the strip just left of the content: at translation 300 with a 28 px
			// shadow, x 272 to 300.
			mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadow.draw(canvas);
		}
	}
}
