// Stand-in for com.evnemex.comm.mylibrary.NativeDevice.BleNativeEnuoGlucoseDevice of the project's
// BLE device library (not present): the Enuo glucose meter (advertised names "BLE-..." and
// "ENUO..."). Its frame format is not known, so it parses nothing: the results it reports are the
// ones handed to it through BleDeviceManager.simulateGlucoseResult(mac, mg/dL, flag). Like a real
// meter it keeps them until it is connected and a callback is set, then reports each one once on
// the main thread.
package com.evnemex.comm.mylibrary.NativeDevice;

import com.evnemex.comm.mylibrary.BleDevice;
import com.evnemex.comm.mylibrary.BleDeviceManager;

import java.util.LinkedList;

public class BleNativeEnuoGlucoseDevice extends BleNativeDevice {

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

    BleDevice mDevice = null;

    BleDeviceManager mDeviceManager = null;

    BleNativeEnuoGlucoseDeviceCallback mDeviceCallback = null;

    /**
     * 血糖仪已测得、还没有交给回调的结果
     */
    private final LinkedList<GlucoseData> mResults = new LinkedList<GlucoseData>();

    public BleNativeEnuoGlucoseDevice(BleDevice device, BleDeviceManager deviceManager) {
        mDevice = device;
        mDeviceManager = deviceManager;
    }

    @Override
    public synchronized void setNativeDeviceCallback(BleNativeDeviceCallback deviceCallback) {
        mDeviceCallback = (BleNativeEnuoGlucoseDeviceCallback) deviceCallback;
        sendResults();
    }

    /**
     * 血糖仪测得一个结果
     */
    public synchronized void onMeterResult(GlucoseData data) {
        mResults.add(data);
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
            BleNativeEnuoGlucoseDeviceCallback callback;
            GlucoseData data;
            synchronized (this) {
                // 投递期间回调被清掉或连接断开时，结果留到下次
                if (mResults.isEmpty() || mDeviceCallback == null
                        || mDevice.getDeviceState() != BleDevice.DeviceConnectState.Connected) {
                    return;
                }
                callback = mDeviceCallback;
                data = mResults.removeFirst();
            }
            callback.onResult(mDevice, data);
        }
    }

    @Override
    public String getDeviceDisplayName() {
        return "怡又血糖仪";
    }
}
