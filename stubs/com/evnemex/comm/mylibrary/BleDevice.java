// Stand-in for com.evnemex.comm.mylibrary.BleDevice of the project's BLE device library (not
// present): one meter seen by a scan. No radio is used: the meters are the ones handed to
// BleDeviceManager.simulateDevice. connect() moves the device to Connected and reports onConnect,
// then onGetServices, on the main thread; disconnect() reports onDisconnect. The per-model protocol
// object (getNativeDevice) is chosen by the advertised name: ClinkBlood -> BleNativeEnuoBPDevice,
// BLE-/ENUO -> BleNativeEnuoGlucoseDevice, Glucose -> BleNativeHMDGlucoseDevice.
package com.evnemex.comm.mylibrary;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import com.evnemex.comm.mylibrary.NativeDevice.BleNativeDevice;
import com.evnemex.comm.mylibrary.NativeDevice.BleNativeDeviceCallback;
import com.evnemex.comm.mylibrary.NativeDevice.BleNativeEnuoBPDevice;
import com.evnemex.comm.mylibrary.NativeDevice.BleNativeEnuoGlucoseDevice;
import com.evnemex.comm.mylibrary.NativeDevice.BleNativeHMDGlucoseDevice;

/**
 * Every state change is made under the manager's lock and then followed by a device-list notice.
 * Callbacks are read under that lock but run from the main loop with the lock released. A connect
 * ends as ConnectFailed with onConnectError if the manager has dropped the device in the meantime.
 * Once services are reported, onConnected hands the stored native callback to the protocol object
 * again.
 */
public class BleDevice {

    private static final String TAG = "BleDevice";

    /**
     * 设备的连接状态
     */
    public static enum DeviceConnectState {
        Discovered,
        Connecting,
        Connected,
        Disconnect,
        ConnectFailed,
    }

    /**
     * 设备连接的回调
     */
    public static interface BleDeviceCallback {
        void onConnect(BleDevice device);

        void onDisconnect(BleDevice device);

        void onConnectError(BleDevice device, String error);

        void onGetServices(BleDevice device);
    }

    /**
     * 设备的连接对象；替身不建立 GATT 连接，getGatt 为空，本地设备因此不向设备写数据
     */
    public static class DeviceConnect {
        public BluetoothGatt getGatt() {
            return null;
        }
    }

    protected final BleDeviceManager mDeviceManager;
    private final String mDeviceName;
    private final String mMacAddress;
    private final DeviceConnect mDeviceConnect = new DeviceConnect();
    private BleNativeDevice mNativeDevice = null;
    private DeviceConnectState mDeviceState = DeviceConnectState.Discovered;
    private BleDeviceCallback mDeviceCallback = null;
    protected BleNativeDeviceCallback mNativeDeviceCallback = null;

    BleDevice(String deviceName, String macAddress, BleDeviceManager deviceManager) {
        mDeviceName = deviceName;
        mMacAddress = macAddress;
        mDeviceManager = deviceManager;
        if (deviceName.startsWith("ClinkBlood")) {
            mNativeDevice = new BleNativeEnuoBPDevice(this, deviceManager);
        } else if (deviceName.startsWith("BLE-") || deviceName.startsWith("ENUO")) {
            mNativeDevice = new BleNativeEnuoGlucoseDevice(this, deviceManager);
        } else if (deviceName.startsWith("Glucose")) {
            mNativeDevice = new BleNativeHMDGlucoseDevice(this, deviceManager);
        }
    }

    /**
     * 按广播名得到设备的类别（ENDeviceConst.SEARCH_TYPE_*），不认识的名称为 0
     */
    static int searchTypeOf(String deviceName) {
        if (deviceName.startsWith("BLE-") || deviceName.startsWith("ENUO") || deviceName.startsWith("Glucose")) {
            return ENDeviceConst.SEARCH_TYPE_BLOOD_GLUCOSE;
        }
        if (deviceName.startsWith("RBP") || deviceName.startsWith("ClinkBlood")) {
            return ENDeviceConst.SEARCH_TYPE_BLOOD_PRESSURE;
        }
        return 0;
    }

    int getSearchType() {
        return searchTypeOf(mDeviceName);
    }

    /**
     * 蓝牙广播名
     */
    public String getDeviceName() {
        return mDeviceName;
    }

    public String getDeviceDisplayName() {
        return mNativeDevice != null ? mNativeDevice.getDeviceDisplayName() : mDeviceName;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public DeviceConnectState getDeviceState() {
        synchronized (mDeviceManager) {
            return mDeviceState;
        }
    }

    void setDeviceState(DeviceConnectState state) {
        synchronized (mDeviceManager) {
            mDeviceState = state;
        }
        mDeviceManager.notifyDeviceListChanged();
    }

    public DeviceConnect getDeviceConnect() {
        return mDeviceConnect;
    }

    public BleNativeDevice getNativeDevice() {
        return mNativeDevice;
    }

    public void setDeviceCallback(BleDeviceCallback callback) {
        synchronized (mDeviceManager) {
            mDeviceCallback = callback;
        }
    }

    BleDeviceCallback getDeviceCallback() {
        synchronized (mDeviceManager) {
            return mDeviceCallback;
        }
    }

    /**
     * 设置本地设备的回调，转交给本地设备
     */
    public void setNativeDeviceCallback(BleNativeDeviceCallback callback) {
        synchronized (mDeviceManager) {
            mNativeDeviceCallback = callback;
        }
        if (mNativeDevice != null) {
            mNativeDevice.setNativeDeviceCallback(callback);
        }
    }

    /**
     * 连接设备；结果在主线程通过 callback 返回
     */
    public void connect(BleDeviceCallback callback) {
        synchronized (mDeviceManager) {
            mDeviceCallback = callback;
            if (mDeviceState == DeviceConnectState.Connecting || mDeviceState == DeviceConnectState.Connected) {
                return;
            }
        }
        Log.i(TAG, "connect " + mDeviceName + " " + mMacAddress);
        setDeviceState(DeviceConnectState.Connecting);
        mDeviceManager.getMainUpdateLoop().postDelay(new Runnable() {
            @Override
            public void run() {
                onConnectFinished();
            }
        }, 0);
    }

    private void onConnectFinished() {
        if (getDeviceState() != DeviceConnectState.Connecting) {
            return;
        }
        // 连接期间设备已离开
        if (!mDeviceManager.isPresent(this)) {
            setDeviceState(DeviceConnectState.ConnectFailed);
            BleDeviceCallback callback = getDeviceCallback();
            if (callback != null) {
                callback.onConnectError(this, "connect failed");
            }
            return;
        }
        setDeviceState(DeviceConnectState.Connected);
        BleDeviceCallback callback = getDeviceCallback();
        if (callback != null) {
            callback.onConnect(this);
        }
        onConnected();
    }

    /**
     * 连接成功后：低功耗设备接着发现服务，报告 onGetServices，并把回调交给本地设备
     */
    protected void onConnected() {
        mDeviceManager.getMainUpdateLoop().postDelay(new Runnable() {
            @Override
            public void run() {
                if (getDeviceState() != DeviceConnectState.Connected) {
                    return;
                }
                BleDeviceCallback callback = getDeviceCallback();
                if (callback != null) {
                    callback.onGetServices(BleDevice.this);
                }
                BleNativeDeviceCallback nativeCallback;
                synchronized (mDeviceManager) {
                    nativeCallback = mNativeDeviceCallback;
                }
                if (mNativeDevice != null && nativeCallback != null) {
                    mNativeDevice.setNativeDeviceCallback(nativeCallback);
                }
            }
        }, 0);
    }

    /**
     * 断开连接；在主线程报告 onDisconnect
     */
    public void disconnect() {
        synchronized (mDeviceManager) {
            if (mDeviceState != DeviceConnectState.Connecting && mDeviceState != DeviceConnectState.Connected) {
                return;
            }
        }
        Log.i(TAG, "disconnect " + mDeviceName + " " + mMacAddress);
        setDeviceState(DeviceConnectState.Disconnect);
        mDeviceManager.getMainUpdateLoop().postDelay(new Runnable() {
            @Override
            public void run() {
                BleDeviceCallback callback = getDeviceCallback();
                if (callback != null) {
                    callback.onDisconnect(BleDevice.this);
                }
            }
        }, 0);
    }

    /**
     * 设备出错：状态改为连接失败，在主线程报告 onConnectError
     */
    void onError(final String reason) {
        setDeviceState(DeviceConnectState.ConnectFailed);
        mDeviceManager.getMainUpdateLoop().postDelay(new Runnable() {
            @Override
            public void run() {
                BleDeviceCallback callback = getDeviceCallback();
                if (callback != null) {
                    callback.onConnectError(BleDevice.this, reason);
                }
            }
        }, 0);
    }
}
