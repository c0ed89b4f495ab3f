// Part of the stand-in for the project's BLE device library (not present): what the two glucose
// meter stand-ins share. The stand-in parses no frames: a meter keeps the results handed to it
// through BleDeviceManager.simulateGlucoseResult until it is connected and a callback is set, then
// reports each one once on the main thread.
package com.evnemex.comm.mylibrary.NativeDevice;

import com.evnemex.comm.mylibrary.BleDevice;
import com.evnemex.comm.mylibrary.BleDeviceManager;

import java.util.LinkedList;

public abstract class BleNativeGlucoseDevice<T> extends BleNativeDevice {

    BleDevice mDevice = null;

    BleDeviceManager mDeviceManager = null;

    BleNativeDeviceCallback mDeviceCallback = null;

    /**
     * 血糖仪已测得、还没有交给回调的结果
     */
    private final LinkedList<T> mResults = new LinkedList<T>();

    BleNativeGlucoseDevice(BleDevice device, BleDeviceManager deviceManager) {
        mDevice = device;
        mDeviceManager = deviceManager;
    }

    /**
     * 把一个结果交给这种血糖仪的回调
     */
    abstract void report(BleNativeDeviceCallback callback, T result);

    @Override
    public synchronized void setNativeDeviceCallback(BleNativeDeviceCallback deviceCallback) {
        mDeviceCallback = deviceCallback;
        sendResults();
    }

    /**
     * 血糖仪测得一个结果
     */
    public synchronized void onMeterResult(T result) {
        mResults.add(result);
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
            BleNativeDeviceCallback callback;
            T result;
            synchronized (this) {
                // 投递期间回调被清掉或连接断开时，结果留到下次
                if (mResults.isEmpty() || mDeviceCallback == null
                        || mDevice.getDeviceState() != BleDevice.DeviceConnectState.Connected) {
                    return;
                }
                callback = mDeviceCallback;
                result = mResults.removeFirst();
            }
            report(callback, result);
        }
    }
}
