/*
 * Callbacks for step events: onStep for each detected step, and setValue to overwrite the count.
 */
package com.zalvilix.app360.pedometer;

public interface StepListener {
    public void onStep();

    public void passValue();

    public void setValue(int value);
}
