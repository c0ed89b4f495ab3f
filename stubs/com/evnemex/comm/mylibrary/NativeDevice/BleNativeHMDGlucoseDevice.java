// Stand-in for com.evnemex.comm.mylibrary.NativeDevice.BleNativeHMDGlucoseDevice of the project's
// BLE device library (not present): the HMD glucose meter (advertised names "Glucose..."). Its
// frame format is not known, so it parses nothing: the results it reports (mmol/L) are the ones
// handed to it through BleDeviceManager.simulateGlucoseResult(mac, mmol/L). Queue and delivery:
// BleNativeGlucoseDevice.
package com.evnemex.comm.mylibrary.NativeDevice;

import com.evnemex.comm.mylibrary.BleDevice;
import com.evnemex.comm.mylibrary.BleDeviceManager;

public class BleNativeHMDGlucoseDevice extends BleNativeGlucoseDevice<Double> {

    /**
     * 血糖仪的回调
     */
    public static interface BleNativeHMDGlucoseDeviceCallback extends BleNativeDeviceCallback {
        /**
         * 测量结果
         *
         * @param device
         * @param value  血糖值(mmol/L)
         */
        void onResult(final BleDevice device, double value);

        /**
         * 设备序列号
         *
         * @param device
         * @param SerialNumber
         */
        void onSerialNumber(final BleDevice device, String SerialNumber);
    }

    public BleNativeHMDGlucoseDevice(BleDevice device, BleDeviceManager deviceManager) {
        super(device, deviceManager);
    }

    @Override
    void report(BleNativeDeviceCallback callback, Double result) {
        ((BleNativeHMDGlucoseDeviceCallback) callback).onResult(mDevice, result);
    }

    @Override
    public String getDeviceDisplayName() {
        return "好轻松血糖仪";
    }
}
