// Stand-in for com.evnemex.comm.mylibrary.BleDeviceManager of the project's BLE device library (not
// present). No radio is used and no meter is built in: the meters a scan finds are the ones a test
// (or whatever starts the app) hands over with the static simulate* methods below, and the
// readings they report are the ones handed over with them. Everything reaches the app the way the
// real library delivers it: on the main thread, through the app's own DiscoverListener,
// UpdateDeviceListCallback, BleDevice.BleDeviceCallback and native-device callbacks, and the
// Bluetooth on/off broadcasts through BTStatusCallback.
//
// How a test hands over a meter and a reading (then idles the main looper):
//   BleDeviceManager.simulateDevice("BLE-0001", "00:11:22:33:44:55");        // Enuo glucose meter
//   BleDeviceManager.simulateGlucoseResult("00:11:22:33:44:55", 100, 0);      // 100 mg/dL, flag 0
//   BleDeviceManager.simulateDevice("Glucose-01", "00:11:22:33:44:66");      // HMD glucose meter
//   BleDeviceManager.simulateGlucoseResult("00:11:22:33:44:66", 5.6);         // mmol/L
//   BleDeviceManager.simulateDevice("RBP-01", "00:11:22:33:44:77");          // classic BP cuff
//   BleDeviceManager.simulateBloodPressureResult("00:11:22:33:44:77", 120, 80, 70, 60, 100, 140);
//   BleDeviceManager.simulateDevice("ClinkBlood-01", "00:11:22:33:44:88");   // BLE BP cuff
//   BleDeviceManager.simulateReceivedData("00:11:22:33:44:88", new byte[]{4, 0, (byte) 0xb5, 80});
//   BleDeviceManager.simulateDeviceGone("00:11:22:33:44:55");                // out of range
//   BleDeviceManager.simulateReset();                                         // between tests
package com.evnemex.comm.mylibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.evnemex.comm.mylibrary.NativeDevice.BleNativeDevice;
import com.evnemex.comm.mylibrary.NativeDevice.BleNativeEnuoBPDevice;
import com.evnemex.comm.mylibrary.NativeDevice.BleNativeEnuoGlucoseDevice;
import com.evnemex.comm.mylibrary.NativeDevice.BleNativeHMDGlucoseDevice;
import com.evnemex.comm.mylibrary.NativeDevice.GlucoseData;

import java.util.ArrayList;
import java.util.UUID;

/**
 * A single, lazily made instance holds the in-range devices, listeners and scan flag under its own
 * monitor, and every report to the app is posted to the main-thread UpdateLoop with that lock
 * released. A scan pass walks a copy of the device list and ends as soon as scanning is off or the
 * device at hand has left the list. It skips connecting and connected devices, and falls back to
 * DeviceBroadcasts when neither a DiscoverListener nor a list callback is set. simulateReset drops
 * the instance, so the next get builds a fresh one, which hears Bluetooth state changes only once
 * a Context is passed again.
 */
public class BleDeviceManager {

    private static final String TAG = "BleDeviceManager";

    private static BleDeviceManager mInstance = null;

    /**
     * 发现设备的监听
     */
    public static interface DiscoverListener {
        void onEvent(DiscoverEvent e);
    }

    /**
     * 发现设备的事件
     */
    public static class DiscoverEvent {
        private final BleDevice mDevice;

        public DiscoverEvent(BleDevice device) {
            mDevice = device;
        }

        public BleDevice getDevice() {
            return mDevice;
        }
    }

    /**
     * 手机蓝牙状态的回调
     */
    public static interface BTStatusCallback {
        void turnOnBT();

        void turnOffBT();

        void turningOnBT();
    }

    /**
     * 搜索到的设备列表的回调
     */
    public static interface UpdateDeviceListCallback {
        void onUpdateDeviceList(ArrayList<BleDevice> devices);
    }

    private Context mContext = null;
    private final UpdateLoop mMainUpdateLoop = new UpdateLoop(Looper.getMainLooper());
    private HandlerThread mUpdateThread = null;
    private UpdateLoop mUpdateLoop = null;

    /**
     * 在范围内（正在广播或已连接）的设备
     */
    private final ArrayList<BleDevice> mDevices = new ArrayList<BleDevice>();
    /**
     * 搜索的设备类别，0 为不限
     */
    private int mSearchedDeviceType = 0;
    private boolean mScanning = false;
    private boolean mIsStartUpdateDevices = false;
    private DiscoverListener mDiscoverListener = null;
    private BTStatusCallback mStatusCallback = null;
    private UpdateDeviceListCallback mUpdateDeviceListCallback = null;

    private final BroadcastReceiver mBTStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            BTStatusCallback callback;
            synchronized (BleDeviceManager.this) {
                callback = mStatusCallback;
            }
            if (callback == null) {
                return;
            }
            if (state == BluetoothAdapter.STATE_ON) {
                callback.turnOnBT();
            } else if (state == BluetoothAdapter.STATE_OFF) {
                callback.turnOffBT();
            } else if (state == BluetoothAdapter.STATE_TURNING_ON) {
                callback.turningOnBT();
            }
        }
    };

    private BleDeviceManager() {
    }

    /**
     * 单例；第一次传入的 Context 之后可以传 null
     */
    public static BleDeviceManager get(Context context) {
        BleDeviceManager manager;
        synchronized (BleDeviceManager.class) {
            if (mInstance == null) {
                mInstance = new BleDeviceManager();
            }
            manager = mInstance;
        }
        if (context != null) {
            manager.attachContext(context.getApplicationContext());
        }
        return manager;
    }

    /**
     * 监听手机蓝牙的开关
     */
    private synchronized void attachContext(Context context) {
        if (context == null || context == mContext) {
            return;
        }
        if (mContext != null) {
            try {
                mContext.unregisterReceiver(mBTStateReceiver);
            } catch (Exception e) {
                Log.i(TAG, "unregister: " + e.toString());
            }
        }
        mContext = context;
        mContext.registerReceiver(mBTStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public synchronized UpdateLoop getMainUpdateLoop() {
        return mMainUpdateLoop;
    }

    /**
     * 库自己的工作线程
     */
    public synchronized UpdateLoop getUpdateLoop() {
        if (mUpdateLoop == null) {
            mUpdateThread = new HandlerThread("BleDeviceManager-update");
            mUpdateThread.start();
            mUpdateLoop = new UpdateLoop(mUpdateThread.getLooper());
        }
        return mUpdateLoop;
    }

    public synchronized void setSearchedDeviceType(int type) {
        mSearchedDeviceType = type;
    }

    /**
     * 打开自动搜索：立即搜索一次，之后出现的设备也会报告
     */
    public void enableBleScan() {
        startScan();
    }

    public synchronized void disableBleScan() {
        mScanning = false;
    }

    /**
     * 开始搜索：在主线程把范围内未连接的设备逐个报告给 DiscoverListener
     */
    public void startScan() {
        synchronized (this) {
            mScanning = true;
        }
        postScan(null);
    }

    public synchronized void setDiscoverListener(DiscoverListener listener) {
        mDiscoverListener = listener;
    }

    public synchronized void setStatusCallback(BTStatusCallback callback) {
        mStatusCallback = callback;
    }

    public void setUpdateDeviceListCallback(UpdateDeviceListCallback callback) {
        synchronized (this) {
            mUpdateDeviceListCallback = callback;
        }
        notifyDeviceListChanged();
    }

    /**
     * 是否把搜索到的设备列表报告给 UpdateDeviceListCallback
     */
    public void setIsStartUpdateDevices(boolean isStart) {
        synchronized (this) {
            mIsStartUpdateDevices = isStart;
        }
        notifyDeviceListChanged();
    }

    public synchronized BleDevice getDevice(String macAddress) {
        for (BleDevice device : mDevices) {
            if (device.getMacAddress().equals(macAddress)) {
                return device;
            }
        }
        return null;
    }

    public synchronized ArrayList<BleDevice> getDevices() {
        return new ArrayList<BleDevice>(mDevices);
    }

    public synchronized BleDevice getCurrentConnectedDeviceWithType(int type) {
        for (BleDevice device : mDevices) {
            if (device.getSearchType() == type && device.getDeviceState() == BleDevice.DeviceConnectState.Connected) {
                return device;
            }
        }
        return null;
    }

    public synchronized boolean hasDeviceConnecting(int type) {
        for (BleDevice device : mDevices) {
            if (device.getSearchType() == type && device.getDeviceState() == BleDevice.DeviceConnectState.Connecting) {
                return true;
            }
        }
        return false;
    }

    public boolean hasDeviceConnected(int type) {
        return getCurrentConnectedDeviceWithType(type) != null;
    }

    public void disconnectAllDevices() {
        for (BleDevice device : getDevices()) {
            device.disconnect();
        }
    }

    /**
     * 设备出错，报告给设备的回调
     */
    public void uhOh(BleDevice device, String reason) {
        Log.e(TAG, "uhOh: " + reason);
        if (device != null) {
            device.onError(reason);
        }
    }

    synchronized boolean isPresent(BleDevice device) {
        return mDevices.contains(device);
    }

    private synchronized boolean isSearched(BleDevice device) {
        return mSearchedDeviceType == 0 || device.getSearchType() == mSearchedDeviceType;
    }

    /**
     * 在主线程搜索一次；only 不为空时只报告这一个设备
     */
    private void postScan(final BleDevice only) {
        mMainUpdateLoop.postDelay(new Runnable() {
            @Override
            public void run() {
                ArrayList<BleDevice> devices = getDevices();
                for (BleDevice device : devices) {
                    if (only != null && device != only) {
                        continue;
                    }
                    DiscoverListener listener;
                    boolean oldVersion;
                    synchronized (BleDeviceManager.this) {
                        // 每报告一个设备前都重新检查：监听者可能已关闭搜索或开始连接
                        if (!mScanning || !mDevices.contains(device)) {
                            return;
                        }
                        listener = mDiscoverListener;
                        oldVersion = listener == null && mUpdateDeviceListCallback == null;
                    }
                    BleDevice.DeviceConnectState state = device.getDeviceState();
                    if (state == BleDevice.DeviceConnectState.Connecting || state == BleDevice.DeviceConnectState.Connected) {
                        continue;
                    }
                    if (oldVersion) {
                        // 没有监听者也没有列表回调的搜索来自旧版画面：按旧版库那样广播（DeviceBroadcasts），不分类别
                        DeviceBroadcasts.found(mContext, device);
                    } else if (listener != null && isSearched(device)) {
                        listener.onEvent(new DiscoverEvent(device));
                    }
                }
            }
        }, 0);
    }

    /**
     * 设备列表或设备状态变化时，在主线程报告搜索类别下的设备列表
     */
    void notifyDeviceListChanged() {
        mMainUpdateLoop.postDelay(new Runnable() {
            @Override
            public void run() {
                UpdateDeviceListCallback callback;
                ArrayList<BleDevice> list = new ArrayList<BleDevice>();
                synchronized (BleDeviceManager.this) {
                    if (!mIsStartUpdateDevices || mUpdateDeviceListCallback == null) {
                        return;
                    }
                    callback = mUpdateDeviceListCallback;
                    for (BleDevice device : mDevices) {
                        if (isSearched(device)) {
                            list.add(device);
                        }
                    }
                }
                callback.onUpdateDeviceList(list);
            }
        }, 0);
    }

    // ---- 以下为测试或启动命令交入设备和读数的入口 ----

    /**
     * 一台设备进入范围并开始广播。广播名决定型号：BLE-/ENUO、Glucose 为血糖仪，RBP、ClinkBlood
     * 为血压计；其他名称不是本库支持的设备，返回 null。同一地址已在范围内时返回原设备。
     */
    public static BleDevice simulateDevice(String deviceName, String macAddress) {
        BleDeviceManager manager = get(null);
        BleDevice device;
        synchronized (manager) {
            device = manager.getDevice(macAddress);
            if (device == null) {
                if (BleDevice.searchTypeOf(deviceName) == 0) {
                    Log.i(TAG, "not a supported device: " + deviceName);
                    return null;
                }
                if (deviceName.startsWith("RBP")) {
                    device = new BTClassicDevice(deviceName, macAddress, manager);
                } else {
                    device = new BleDevice(deviceName, macAddress, manager);
                }
                manager.mDevices.add(device);
            }
        }
        manager.postScan(device);
        manager.notifyDeviceListChanged();
        return device;
    }

    /**
     * 设备离开范围：已连接的断开（onDisconnect），正在连接的连接失败（onConnectError）
     */
    public static void simulateDeviceGone(String macAddress) {
        BleDeviceManager manager = get(null);
        BleDevice device;
        synchronized (manager) {
            device = manager.getDevice(macAddress);
            if (device == null) {
                return;
            }
            manager.mDevices.remove(device);
        }
        if (device.getDeviceState() == BleDevice.DeviceConnectState.Connected) {
            device.disconnect();
        }
        manager.notifyDeviceListChanged();
    }

    /**
     * 血糖仪（BLE-/ENUO）测得一个结果：血糖值 mg/dL 和标志位（0x1000 及以上为血酮）
     */
    public static void simulateGlucoseResult(String macAddress, int glucose, int flagValue) {
        BleNativeDevice nativeDevice = requireDevice(macAddress).getNativeDevice();
        if (!(nativeDevice instanceof BleNativeEnuoGlucoseDevice)) {
            throw new IllegalArgumentException(macAddress + " is not a BLE-/ENUO glucose meter");
        }
        ((BleNativeEnuoGlucoseDevice) nativeDevice).onMeterResult(new GlucoseData(glucose, flagValue));
    }

    /**
     * 血糖仪（Glucose）测得一个结果，单位 mmol/L
     */
    public static void simulateGlucoseResult(String macAddress, double mmolL) {
        BleNativeDevice nativeDevice = requireDevice(macAddress).getNativeDevice();
        if (!(nativeDevice instanceof BleNativeHMDGlucoseDevice)) {
            throw new IllegalArgumentException(macAddress + " is not a Glucose meter");
        }
        ((BleNativeHMDGlucoseDevice) nativeDevice).onMeterResult(mmolL);
    }

    /**
     * 血压计测得一次结果，pressures 为测量过程中的袖带压力。RBP 血压计在 App 开始测量后上报；
     * ClinkBlood 血压计像按下自身按键测量一样，立即发出开始(0xb1)、压力(0xb7)和结果(0xb8)数据帧，
     * 由 BleNativeEnuoBPDevice 解析。
     */
    public static void simulateBloodPressureResult(String macAddress, int sys, int dia, int pul, int... pressures) {
        BleDevice device = requireDevice(macAddress);
        if (device instanceof BTClassicDevice) {
            ((BTClassicDevice) device).onMeterResult(sys, dia, pul, pressures);
        } else if (device.getNativeDevice() instanceof BleNativeEnuoBPDevice) {
            ArrayList<byte[]> frames = new ArrayList<byte[]>();
            frames.add(new byte[]{4, 0, (byte) 0xb1, 0});
            for (int pressure : pressures) {
                frames.add(new byte[]{5, 0, (byte) 0xb7, (byte) ((pressure >> 8) & 0x0F), (byte) pressure});
            }
            frames.add(new byte[]{7, 0, (byte) 0xb8, (byte) ((sys >> 8) & 0x0F), (byte) sys, (byte) dia, (byte) pul});
            postReceivedData(device, frames);
        } else {
            throw new IllegalArgumentException(macAddress + " is not a blood-pressure meter");
        }
    }

    /**
     * 已连接的低功耗设备发来一帧数据，交给它的本地设备解析（例如 ClinkBlood 的电量帧
     * {4, 0, (byte) 0xb5, 电量}）。设备未连接时数据丢弃。
     */
    public static void simulateReceivedData(String macAddress, byte[] data) {
        ArrayList<byte[]> frames = new ArrayList<byte[]>();
        frames.add(data);
        postReceivedData(requireDevice(macAddress), frames);
    }

    /**
     * 清除所有设备、回调和状态，供测试之间使用
     */
    public static void simulateReset() {
        BleDeviceManager manager;
        synchronized (BleDeviceManager.class) {
            manager = mInstance;
            mInstance = null;
        }
        if (manager == null) {
            return;
        }
        synchronized (manager) {
            if (manager.mContext != null) {
                try {
                    manager.mContext.unregisterReceiver(manager.mBTStateReceiver);
                } catch (Exception e) {
                    Log.i(TAG, "unregister: " + e.toString());
                }
            }
            if (manager.mUpdateThread != null) {
                manager.mUpdateThread.quit();
            }
            manager.mDevices.clear();
            manager.mScanning = false;
            manager.mDiscoverListener = null;
            manager.mStatusCallback = null;
            manager.mUpdateDeviceListCallback = null;
        }
    }

    private static BleDevice requireDevice(String macAddress) {
        BleDevice device = get(null).getDevice(macAddress);
        if (device == null) {
            throw new IllegalArgumentException("no device " + macAddress + " in range");
        }
        return device;
    }

    private static void postReceivedData(final BleDevice device, final ArrayList<byte[]> frames) {
        final BleNativeDevice nativeDevice = device.getNativeDevice();
        if (nativeDevice == null) {
            throw new IllegalArgumentException(device.getMacAddress() + " is not a BLE device");
        }
        device.mDeviceManager.getMainUpdateLoop().postDelay(new Runnable() {
            @Override
            public void run() {
                for (byte[] data : frames) {
                    if (device.getDeviceState() != BleDevice.DeviceConnectState.Connected) {
                        Log.i(TAG, "device not connected, data dropped");
                        return;
                    }
                    // receiveData 只读取特征的值
                    BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(new UUID(0L, 0L), 0, 0);
                    characteristic.setValue(data);
                    nativeDevice.receiveData(characteristic);
                }
            }
        }, 0);
    }
}
