// Part of the stand-in for the project's BLE device library com.evnemex.comm.mylibrary (not
// present): the broadcasts of the library's older version, which the screens of that version
// (BloodCheckNewActivity, MainBloodPressureActivity) listen for instead of setting callbacks. When a
// scan that has neither a DiscoverListener nor an UpdateDeviceListCallback finds a device, the
// library reports it as action_device_searching; it then connects a BLE device itself and reports
// action_device_connected / action_device_disconnected, and sends each glucose result a test or the
// start command handed to the meter (BleDeviceManager.simulateGlucoseResult) as
// action_device_recieve_data. A classic "RBP" cuff is only reported as found: the screen connects
// it through Android's Bluetooth. Extras: deviceName, deviceMac; with data also result (int mg/dL and
// flag, isAikeDevice true, for BLE-/ENUO meters; double mmol/L, isAikeDevice false, for Glucose
// meters).
package com.evnemex.comm.mylibrary;

import android.content.Context;
import android.content.Intent;

import com.evnemex.comm.mylibrary.NativeDevice.BleNativeEnuoGlucoseDevice;
import com.evnemex.comm.mylibrary.NativeDevice.BleNativeHMDGlucoseDevice;
import com.evnemex.comm.mylibrary.NativeDevice.GlucoseData;

final class DeviceBroadcasts implements BleDevice.BleDeviceCallback,
        BleNativeEnuoGlucoseDevice.BleNativeEnuoGlucoseDeviceCallback,
        BleNativeHMDGlucoseDevice.BleNativeHMDGlucoseDeviceCallback {

    private final Context mContext;

    private DeviceBroadcasts(Context context) {
        mContext = context;
    }

    /**
     * 旧版画面的搜索发现了一台设备：报告它，低功耗设备由库自己连接，血糖仪的结果改为广播
     */
    static void found(Context context, BleDevice device) {
        DeviceBroadcasts broadcasts = new DeviceBroadcasts(context);
        broadcasts.send(new Intent("action_device_searching"), device);
        if (device instanceof BTClassicDevice) {
            return;
        }
        if (device.getNativeDevice() instanceof BleNativeEnuoGlucoseDevice || device.getNativeDevice() instanceof BleNativeHMDGlucoseDevice) {
            device.setNativeDeviceCallback(broadcasts);
        }
        device.connect(broadcasts);
    }

    private void send(Intent intent, BleDevice device) {
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("deviceName", device.getDeviceName());
        intent.putExtra("deviceMac", device.getMacAddress());
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onConnect(BleDevice device) {
        send(new Intent("action_device_connected"), device);
    }

    @Override
    public void onDisconnect(BleDevice device) {
        send(new Intent("action_device_disconnected"), device);
    }

    @Override
    public void onConnectError(BleDevice device, String error) {
        send(new Intent("action_device_not_found"), device);
    }

    @Override
    public void onGetServices(BleDevice device) {
    }

    @Override
    public void onResult(BleDevice device, GlucoseData data) {
        send(new Intent("action_device_recieve_data").putExtra("isAikeDevice", true).putExtra("result", data.getGlucose())
                .putExtra("flag", data.getFlagValue()), device);
    }

    @Override
    public void onResult(BleDevice device, double value) {
        send(new Intent("action_device_recieve_data").putExtra("isAikeDevice", false).putExtra("result", value), device);
    }

    @Override
    public void onSerialNumber(BleDevice device, String serialNumber) {
    }
}
