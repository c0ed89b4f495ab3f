/*
 * A Gallery that moves its selection forward every three seconds, wrapping from the last item to
 * the first. The countdown restarts whenever the gallery is touched or given a new
 * ImageGalleryAdapter. One Handler posts a single AutoSwitchRunnable, which reposts itself after
 * each step; startSwitch removes any pending post first, so only one is ever queued. recycle stops
 * the cycle and clears the handler, so later start and stop calls do nothing, then releases the
 * adapter.
 */
package com.zalvilix.app360.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.zalvilix.app360.adapter.ImageGalleryAdapter;

/**
 * 自动滚动的Gallery
 *
 */
public class AutoGalleryView extends Gallery {

	private Handler autoSwitchHandler;
	private Runnable autoSwitchRunnable;
	/**
	 * Delay in milliseconds between automatic steps.
	 */
	private static final int SCROLL_TIME = 3000;

	/**
	 * 自动滚动Gallery
	 * @param context
	 * @param attrs
	 */
	public AutoGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initial();
	}

	/**
	 * 自动滚动Gallery
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public AutoGalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initial();
	}

	private void initial() {
		autoSwitchHandler = new Handler();
		autoSwitchRunnable = new AutoSwitchRunnable();
		setStaticTransformationsEnabled(true);
	}
	
	public void recycle() {
		stopSwitch();
		autoSwitchHandler = null;
		autoSwitchRunnable = null;
		// Assumes the current adapter is an ImageGalleryAdapter; another adapter type makes this
		// cast throw.
		ImageGalleryAdapter adapter = (ImageGalleryAdapter)this.getAdapter();
		if(adapter != null){
			adapter.recycle();
			this.setAdapter(null);
		}
	}

	public void setAdapter(ImageGalleryAdapter adapter) {
		super.setAdapter(adapter);
		stopSwitch();
		startSwitch();
	}
	/**
	 *  修改图片滚动的距离
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// This replaces Gallery's own fling. A horizontal swipe longer than 80 px, whose x speed
		// is more than 1.5 times its y speed, becomes one fixed 320 px scroll. For example, a
		// swipe from x=300 to x=100 gives a difference of 200, so onScroll gets +320. Any other
		// swipe returns false.
		boolean isScrolled = false;
		float xF = e1.getX();
		float xS = e2.getX();
		if (Math.abs(xF - xS) > 80f) {// 修改滚动的距离
			if (Math.abs(velocityX) > Math.abs(velocityY) * 1.5) {
				if ((xF - xS) < 0) {
					isScrolled = super.onScroll(e1, e2, -320f, e1.getY() - e2.getY());
				} else {
					isScrolled = super.onScroll(e1, e2, 320f, e1.getY() - e2.getY());
				}
			}
		}
		return isScrolled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch resets the three-second countdown, so the gallery does not auto-advance right
		// after the user moves it.
		stopSwitch();
		startSwitch();
		return super.onTouchEvent(event);
	}

	public void startSwitch() {
		if (autoSwitchHandler != null) {
			autoSwitchHandler.removeCallbacks(autoSwitchRunnable);
			autoSwitchHandler.postDelayed(autoSwitchRunnable, SCROLL_TIME);

		}
	}

	public void stopSwitch() {
		if (autoSwitchHandler != null) {
			autoSwitchHandler.removeCallbacks(autoSwitchRunnable);
		}
	}

	private class AutoSwitchRunnable implements Runnable {
		@Override
		public void run() {
			int current = getSelectedItemPosition();
			// This wraps around: with 5 items, position 4 goes back to 0. An empty gallery reports
			// -1, and since -1 >= -1, position 0 is selected.
			if (current >= getCount() - 1) {
				current = 0;
			} else {
				current++;
			}
			setSelection(current);
			// Reposts itself, so the cycle runs until stopSwitch removes the callback.
			autoSwitchHandler.postDelayed(autoSwitchRunnable, SCROLL_TIME);
		}
	}

}
