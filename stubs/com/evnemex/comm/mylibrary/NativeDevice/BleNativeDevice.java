// Stand-in for com.evnemex.comm.mylibrary.NativeDevice.BleNativeDevice of the project's BLE device
// library (not present): the base of the per-model protocol objects that a BleDevice holds
// (BleNativeEnuoBPDevice in src/main/java, the two glucose meters here). The stand-in opens no
// GATT link, so the GATT hooks below are only there for the subclasses to override.
package com.evnemex.comm.mylibrary.NativeDevice;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public abstract class BleNativeDevice {

    /**
     * 设置设备回调，具体类型由子类决定
     */
    public abstract void setNativeDeviceCallback(BleNativeDeviceCallback deviceCallback);

    /**
     * 设备显示的名称
     */
    public abstract String getDeviceDisplayName();

    /**
     * 通知特征的UUID
     */
    public String getNotifyCharacteristicUUID() {
        return null;
    }

    /**
     * 设备服务的UUID
     */
    public String getDeviceServiceUUID() {
        return null;
    }

    /**
     * 找到服务后在主线程调用
     */
    public void onServicesDiscovered_mainThread(BluetoothGatt gatt, int status) {
    }

    /**
     * 收到设备发来的数据
     */
    public void receiveData(BluetoothGattCharacteristic characteristic) {
    }

    /**
     * 把 data[start, end) 转成以空格分隔的十六进制字符串，用于日志
     */
    public static String Bytes2HexString(byte[] data, int start, int end) {
        StringBuilder builder = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(String.format("%02X", data[i] & 0xFF));
        }
        return builder.toString();
    }
}
