/*
 * Callback pair notified when a wheel starts and finishes scrolling.
 */
package com.zalvilix.lib.ui.wheel;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);
	void onScrollingFinished(WheelView wheel);
}
