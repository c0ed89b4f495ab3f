// Stand-in for com.evnemex.comm.mylibrary.NativeDevice.BleNativeHMDGlucoseDevice of the project's
// BLE device library (not present): the HMD glucose meter (advertised names "Glucose..."). Its
// frame format is not known, so it parses nothing: the results it reports (mmol/L) are the ones
// handed to it through BleDeviceManager.simulateGlucoseResult(mac, mmol/L). Like a real meter it
// keeps them until it is connected and a callback is set, then reports each one once on the main
// thread.
package com.evnemex.comm.mylibrary.NativeDevice;

import com.evnemex.comm.mylibrary.BleDevice;
import com.evnemex.comm.mylibrary.BleDeviceManager;

import java.util.LinkedList;

public class BleNativeHMDGlucoseDevice extends BleNativeDevice {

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

    BleDevice mDevice = null;

    BleDeviceManager mDeviceManager = null;

    BleNativeHMDGlucoseDeviceCallback mDeviceCallback = null;

    /**
     * 血糖仪已测得、还没有交给回调的结果
     */
    private final LinkedList<Double> mResults = new LinkedList<Double>();

    public BleNativeHMDGlucoseDevice(BleDevice device, BleDeviceManager deviceManager) {
        mDevice = device;
        mDeviceManager = deviceManager;
    }

    @Override
    public synchronized void setNativeDeviceCallback(BleNativeDeviceCallback deviceCallback) {
        mDeviceCallback = (BleNativeHMDGlucoseDeviceCallback) deviceCallback;
        sendResults();
    }

    /**
     * 血糖仪测得一个结果
     */
    public synchronized void onMeterResult(double value) {
        mResults.add(value);
        sendResults();
    }

    /**
     * 已连接且有回调时，在主线程依次上报保存的结果
     */
    private synchronized void sendResults() {
        if (mResults.isEmpty() || mDeviceCallback == null
                || mDevice.getDeviceState() != BleDevice.DeviceConnectState.Connected) {
            return;
        }
        mDeviceManager.getMainUpdateLoop().postDelay(new Runnable() {
            @Override
            public void run() {
                deliverResults();
            }
        }, 0);
    }

    private void deliverResults() {
        while (true) {
            BleNativeHMDGlucoseDeviceCallback callback;
            double value;
            synchronized (this) {
                // 投递期间回调被清掉或连接断开时，结果留到下次
                if (mResults.isEmpty() || mDeviceCallback == null
                        || mDevice.getDeviceState() != BleDevice.DeviceConnectState.Connected) {
                    return;
                }
                callback = mDeviceCallback;
                value = mResults.removeFirst();
            }
            callback.onResult(mDevice, value);
        }
    }

    @Override
    public String getDeviceDisplayName() {
        return "好轻松血糖仪";
    }
}
