/*
 * Callback receiving the changed wheel with its old and new values.
 */
package com.zalvilix.lib.ui.wheel;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
