// Stand-in for com.evnemex.comm.mylibrary.NativeDevice.GlucoseData of the project's BLE device
// library (not present): one result of the Enuo glucose meter, the value in mg/dL and the meter's
// flag word (0x1000 and above marks a ketone result).
package com.evnemex.comm.mylibrary.NativeDevice;

public class GlucoseData {

    private final int mGlucose;
    private final int mFlagValue;

    public GlucoseData(int glucose, int flagValue) {
        mGlucose = glucose;
        mFlagValue = flagValue;
    }

    /**
     * 血糖值，单位 mg/dL
     */
    public int getGlucose() {
        return mGlucose;
    }

    /**
     * 结果的标志位
     */
    public int getFlagValue() {
        return mFlagValue;
    }
}
