/*
 * A RelativeLayout that gives a press effect: on each touch-down it starts at 95% size about its
 * centre and grows back to full size. The event is then passed to the normal RelativeLayout
 * handling, so click and other listeners still receive it.
 */
package com.zalvilix.app360.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

/**
 * 带播放动态效果的itemview
 * 
 */
public class AnimationRelativeLayout extends RelativeLayout {

	private Context mContext = null;

	public AnimationRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public AnimationRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public AnimationRelativeLayout(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// Scales x and y from 0.95 to 1, pivoting at half the view's own width and height,
			// which is its centre.
			ScaleAnimation animation = new ScaleAnimation(0.95f, 1f, 0.95f, 1f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			// The half-second duration is in milliseconds.
			animation.setDuration(500);
			startAnimation(animation);
			break;
		}
		}

		return super.onTouchEvent(ev);
	}

}
