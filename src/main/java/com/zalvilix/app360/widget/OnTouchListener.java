package com.zalvilix.app360.widget;

import android.view.View;

/**
 * 本包内控件用的触摸监听(即View.OnTouchListener)
 */
public interface OnTouchListener extends View.OnTouchListener {
}
