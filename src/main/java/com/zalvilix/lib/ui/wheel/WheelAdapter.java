package com.zalvilix.lib.ui.wheel;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {
 /** Wheel adapter item count */
 int getItemsCount();
 
 /** 
  * Returns wheel item by index
  * @param index the item index 
  */
 String getItem(int index);
 
 /** Returns maximum length of wheel item */
 int getMaximumLength();
}
