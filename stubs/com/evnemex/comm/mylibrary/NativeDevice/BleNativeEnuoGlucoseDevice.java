// Stand-in for com.evnemex.comm.mylibrary.NativeDevice.BleNativeEnuoGlucoseDevice of the project's
// BLE device library (not present): the Enuo glucose meter (advertised names "BLE-..." and
// "ENUO..."). Its frame format is not known, so it parses nothing: the results it reports are the
// ones handed to it through BleDeviceManager.simulateGlucoseResult(mac, mg/dL, flag). Queue and
// delivery: BleNativeGlucoseDevice.
package com.evnemex.comm.mylibrary.NativeDevice;

import com.evnemex.comm.mylibrary.BleDevice;
import com.evnemex.comm.mylibrary.BleDeviceManager;

public class BleNativeEnuoGlucoseDevice extends BleNativeGlucoseDevice<GlucoseData> {

    /**
     * 血糖仪的回调
     */
    public static interface BleNativeEnuoGlucoseDeviceCallback extends BleNativeDeviceCallback {
        /**
         * 测量结果
         *
         * @param device
         * @param data   血糖值(mg/dL)和标志位
         */
        void onResult(final BleDevice device, final GlucoseData data);
    }

    public BleNativeEnuoGlucoseDevice(BleDevice device, BleDeviceManager deviceManager) {
        super(device, deviceManager);
    }

    @Override
    void report(BleNativeDeviceCallback callback, GlucoseData result) {
        ((BleNativeEnuoGlucoseDeviceCallback) callback).onResult(mDevice, result);
    }

    @Override
    public String getDeviceDisplayName() {
        return "怡又血糖仪";
    }
}
