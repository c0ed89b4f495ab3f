// Stand-in for com.evnemex.comm.mylibrary.NativeDevice.BleNativeDeviceCallback of the project's BLE
// device library (not present): the common base of every device-specific callback that
// BleDevice.setNativeDeviceCallback accepts.
package com.evnemex.comm.mylibrary.NativeDevice;

public interface BleNativeDeviceCallback {
}
