// Stand-in for com.evnemex.comm.mylibrary.BTClassicDevice of the project's BLE device library (not
// present): the classic-Bluetooth (SPP) blood-pressure cuff, advertised names "RBP...". No socket
// is opened. connect() reports onConnect only (classic devices have no GATT services). After
// sendStartTest() it reports, on the main thread through the BleNativeRBPDeviceCallback set with
// setNativeDeviceCallback, onStartTest and then the measurement handed to
// BleDeviceManager.simulateBloodPressureResult: one onProgressValue per cuff pressure, then
// onResult with "sys", "dia" and "pul". A measurement handed over before the start waits for it;
// one handed over while a test runs is reported at once. sendBTStopTest() reports onStopTest.
package com.evnemex.comm.mylibrary;

import android.util.Log;

import com.evnemex.comm.mylibrary.NativeDevice.BleNativeEnuoBPDevice;

import java.util.HashMap;
import java.util.Map;

public class BTClassicDevice extends BleDevice {

    private static final String TAG = "BTClassicDevice";

    /**
     * 正在测量
     */
    private boolean mTesting = false;

    /**
     * 血压计测得、还没有上报的结果：收缩压、舒张压、脉搏
     */
    private int[] mResult = null;

    /**
     * 测量过程中的袖带压力
     */
    private int[] mPressures = null;

    BTClassicDevice(String deviceName, String macAddress, BleDeviceManager deviceManager) {
        super(deviceName, macAddress, deviceManager);
    }

    @Override
    public String getDeviceDisplayName() {
        return "脉搏波血压计";
    }

    @Override
    protected void onConnected() {
        // 经典蓝牙没有服务发现
    }

    /**
     * 开始测量
     */
    public void sendStartTest() {
        synchronized (mDeviceManager) {
            if (getDeviceState() != DeviceConnectState.Connected) {
                Log.i(TAG, "not connected, start test not sent");
                return;
            }
            mTesting = true;
        }
        mDeviceManager.getMainUpdateLoop().postDelay(new Runnable() {
            @Override
            public void run() {
                BleNativeEnuoBPDevice.BleNativeRBPDeviceCallback callback = getCallback();
                if (callback != null) {
                    callback.onStartTest(BTClassicDevice.this);
                }
                sendResult();
            }
        }, 0);
    }

    /**
     * 停止测量
     */
    public void sendBTStopTest() {
        synchronized (mDeviceManager) {
            if (getDeviceState() != DeviceConnectState.Connected) {
                Log.i(TAG, "not connected, stop test not sent");
                return;
            }
            mTesting = false;
        }
        mDeviceManager.getMainUpdateLoop().postDelay(new Runnable() {
            @Override
            public void run() {
                BleNativeEnuoBPDevice.BleNativeRBPDeviceCallback callback = getCallback();
                if (callback != null) {
                    callback.onStopTest(BTClassicDevice.this);
                }
            }
        }, 0);
    }

    /**
     * 血压计测得一个结果
     */
    void onMeterResult(int sys, int dia, int pul, int[] pressures) {
        synchronized (mDeviceManager) {
            mResult = new int[]{sys, dia, pul};
            mPressures = pressures;
            if (!mTesting) {
                return;
            }
        }
        mDeviceManager.getMainUpdateLoop().postDelay(new Runnable() {
            @Override
            public void run() {
                sendResult();
            }
        }, 0);
    }

    private BleNativeEnuoBPDevice.BleNativeRBPDeviceCallback getCallback() {
        synchronized (mDeviceManager) {
            return (BleNativeEnuoBPDevice.BleNativeRBPDeviceCallback) mNativeDeviceCallback;
        }
    }

    /**
     * 测量中且有回调时上报过程压力和结果，测量随之结束
     */
    private void sendResult() {
        BleNativeEnuoBPDevice.BleNativeRBPDeviceCallback callback;
        int[] result;
        int[] pressures;
        synchronized (mDeviceManager) {
            callback = getCallback();
            if (!mTesting || mResult == null || callback == null
                    || getDeviceState() != DeviceConnectState.Connected) {
                return;
            }
            result = mResult;
            pressures = mPressures;
            mResult = null;
            mPressures = null;
            mTesting = false;
        }
        if (pressures != null) {
            for (int pressure : pressures) {
                Map<String, String> info = new HashMap<String, String>();
                info.put("value", "" + pressure);
                callback.onProgressValue(this, info);
            }
        }
        Map<String, String> info = new HashMap<String, String>();
        info.put("sys", "" + result[0]);
        info.put("dia", "" + result[1]);
        info.put("pul", "" + result[2]);
        callback.onResult(this, info);
    }
}
