/*
 * Drives one GATT peripheral. After service discovery it looks up one service and three
 * characteristics, then enables notifications on the receive characteristic. Once the descriptor
 * write starts, it schedules a setting-code write 400 ms later and a connected-status write 600 ms
 * later on the manager's update loop. Incoming notifications reach receiveData and must be frames
 * whose first byte equals their length; they are dispatched on the type byte at index 2, and
 * decoded events go to the registered BleNativeRBPDeviceCallback on the manager's main update
 * loop. Outgoing commands go through sendData, and most methods lock the instance so parsing,
 * setup and writes don't interleave.
 */
package com.evnemex.comm.mylibrary.NativeDevice;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.evnemex.comm.mylibrary.BleDevice;
import com.evnemex.comm.mylibrary.BleDeviceManager;
import com.evnemex.comm.mylibrary.UpdateLoop;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Handles one device, holding the BleDevice it serves and the manager whose update loops and uhOh
 * reporting it uses. The manager must be non-null, because nearly every path dereferences it.
 */
public class BleNativeEnuoBPDevice extends BleNativeDevice {

    /**
     * 服务
     */
    public static final String UUID_BTLE_SERVICE = "";
    /**
     * 接收的UUID
     */
    public static final String UUID_BTLE_RECEIVE = "";
    /**
     * 发送的UUID
     */
    public static final String UUID_BTLE_SEND = "";
    /**
     * 配对码
     */
    public static final String UUID_BTLE_SETTING_CODE = "";

    private String TAG = "";

    /**
     * 客户端特征配置描述符
     */
    private String CLIENT_CHARACTERISTIC_CONFIG = "";

    /**
     * 蓝牙设备对象
     */
    BleDevice mDevice = null;

    /**
     * 蓝牙设备管理对象
     */
    BleDeviceManager mDeviceManager = null;


    /**
     * 设备回调对象
     */
    BleNativeRBPDeviceCallback mDeviceCallback = null;

    /**
     * 通知对象
     */
    BluetoothGattCharacteristic mNotifyCharacteristic = null;

    /**
     * 设备的蓝牙服务
     */
    BluetoothGattService mDeviceService = null;

    /**
     * 发送数据
     */
    BluetoothGattCharacteristic mGattCharacteristicTrans = null;

    /**
     * 发送配对码的对象
     */
    BluetoothGattCharacteristic mGattCharacteristicSettingCode = null;


    /**
     * 设备本地回调的对象，因为可能状态有若干个
     */
    public static interface BleNativeRBPDeviceCallback extends BleNativeDeviceCallback {
        /**
         * 设备开始测量
         *
         * @param device
         */
        void onStartTest(final BleDevice device);

        /**
         * 设备停止测量
         *
         * @param device
         */
        void onStopTest(final BleDevice device);

        /**
         * 停止置零；
         *
         * @param device
         */
        void onStopZero(final BleDevice device);

        /**
         * 电量显示
         *
         * @param device
         * @param value
         */
        void onPower(final BleDevice device, int value);

        /**
         * 测量结果
         *
         * @param device
         */

        void onResult(final BleDevice device, final Map<String, String> info);


        /**
         * 测量过程中的状态
         *
         * @param status 血压计的状态
         */
        void onProgressStatus(final BleDevice device, BPStatus status);

        /**
         * 压力值
         *
         * @param device
         * @param info
         */
        void onProgressValue(final BleDevice device, final Map<String, String> info);

        /**
         * 设备的异常
         *
         * @param info
         */
        void onError(final BleDevice device, final Map<String, String> info);
    }


    /**
     * 血压计的状态
     */
    public static enum BPStatus {
        /**
         * 开始测量
         */
        BPStatusStartTest,
        /**
         * 停止测量
         */
        BPStatusStopTest,
        /**
         * 开始置零
         */
        BPStatusStartZero,
        /**
         * 停止置零
         */
        BPStatusStopZero,
    }

    /**
     * Stores the callback that handlerReceivedData uses. Because of the cast, an object that
     * doesn't implement BleNativeRBPDeviceCallback throws ClassCastException here. Null is
     * accepted and simply suppresses every event dispatch.
     */
    @Override
    public void setNativeDeviceCallback(BleNativeDeviceCallback deviceCallback) {
        mDeviceCallback = (BleNativeRBPDeviceCallback) deviceCallback;
    }

    /**
     * 默认的构造函数
     *
     * @param device
     * @param deviceManager
     */
    public BleNativeEnuoBPDevice(BleDevice device, BleDeviceManager deviceManager) {
        // Only stores references; no GATT work happens until onServicesDiscovered_mainThread runs.
        mDevice = device;
        mDeviceManager = deviceManager;
    }

    /**
     * Returns the same UUID used in onServicesDiscovered_mainThread to look up
     * mNotifyCharacteristic, so both sides agree on which characteristic carries incoming data.
     */
    @Override
    public String getNotifyCharacteristicUUID() {
        return UUID_BTLE_RECEIVE;
    }

    @Override
    public String getDeviceServiceUUID() {
        return UUID_BTLE_SERVICE;
    }

    /**
     * Asks the manager's background update loop whether posting is needed, under the same instance
     * lock its callers hold.
     */
    private synchronized boolean postNeeded() {
        return mDeviceManager.getUpdateLoop().postNeeded();
    }

    /**
     * Hands the command to the background update loop through postIfNeeded;
     * onServicesDiscovered_mainThread uses it for notification setup.
     */
    private synchronized void post(Runnable command) {
        UpdateLoop loop = mDeviceManager.getUpdateLoop();
        loop.postIfNeeded(command);
    }

    private boolean postMainThreadNeeded() {
        return mDeviceManager.getMainUpdateLoop().postNeeded();
    }

    /**
     * Main-loop counterpart of post. Every listener call in handlerReceivedData goes through it,
     * so listeners are invoked on the main update loop rather than on the thread that parsed the
     * data.
     */
    private synchronized void postMainThread(Runnable command) {
        UpdateLoop loop = mDeviceManager.getMainUpdateLoop();
        loop.postIfNeeded(command);
    }

    /**
     * The lookups below must succeed in order. The first null result is reported through uhOh and
     * abandons setup, which leaves that field and every later field null.
     */
    @Override
    public void onServicesDiscovered_mainThread(final BluetoothGatt gatt, int status) {
        Log.i(TAG, "找到服务,开始处理");
        synchronized (this) {
            //必须是0正确，代表找到了服务
            if (status == BluetoothGatt.GATT_SUCCESS) {
                //看是否获取到了相关的服务
                mDeviceService = gatt.getService(UUID.fromString(UUID_BTLE_SERVICE));
                // Without the service none of the characteristics can be fetched, so setup stops
                // here.
                if (mDeviceService == null) {
                    mDeviceManager.uhOh(mDevice, "not get device server");
                    return;
                }

                //根据UUID获取通知特征
                mNotifyCharacteristic = mDeviceService.getCharacteristic(UUID.fromString(UUID_BTLE_RECEIVE));
                if (mNotifyCharacteristic == null) {
                    mDeviceManager.uhOh(mDevice, "not get device Characteristic");
                    return;
                }
                // sendData writes to this characteristic. WRITE_TYPE_DEFAULT requests a write with
                // response from the peripheral.
                mGattCharacteristicTrans = mDeviceService.getCharacteristic(UUID.fromString(UUID_BTLE_SEND));
                if (mGattCharacteristicTrans == null) {
                    mDeviceManager.uhOh(mDevice, "not get send device Characteristic");
                    return;
                }
                //设置写入模式
                mGattCharacteristicTrans.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

                //获取配对码写入对象
                mGattCharacteristicSettingCode = mDeviceService.getCharacteristic(UUID.fromString(UUID_BTLE_SETTING_CODE));
                // sendSettingCode writes to this characteristic, and it is only scheduled after
                // notifications are enabled, so it must be resolved here before that step.
                if (mGattCharacteristicSettingCode == null) {
                    mDeviceManager.uhOh(mDevice, "not get send device Characteristic");
                    return;
                }
                //设置写入模式
                mGattCharacteristicSettingCode.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);


                //打开通知
                if (postNeeded()) {
                    // When postNeeded returns true, notification setup is queued on the background
                    // update loop; otherwise the else branch runs it inline. Both paths end in the
                    // same enableNotification call.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            enableNotification(gatt, true, mNotifyCharacteristic);
                        }
                    });
                } else {
                    enableNotification(gatt, true, mNotifyCharacteristic);
                }
            } else {
                // Any non-success discovery status, e.g. GATT_FAILURE (257), is reported with its
                // numeric code and nothing is looked up.
                mDeviceManager.uhOh(mDevice, "service status error:" + status);
            }
        }
    }

    /**
     * 为设备设置中断打开,这样设备有数据的时候,手机会自动接收
     *
     * @param gatt
     * @param enable
     * @param characteristic
     */
    private void enableNotification(BluetoothGatt gatt, boolean enable,
                                    BluetoothGattCharacteristic characteristic) {
        // Receiving data takes two steps: enabling notification locally with
        // setCharacteristicNotification, then writing the client configuration descriptor to the
        // peripheral. Only a successful descriptor write schedules the follow-up writes.
        synchronized (this) {
            if (gatt == null) {
                String msg = "";
                Log.e(TAG, msg);
                // 服务为空的时候,不进行设置
                return;
            }

            // 这步的主要工作就是打开本地手机的本地使能
            // 打开后,手机能识别设备发送的数据
            // 设备发送数据需要设置对应的Value
            if (!gatt.setCharacteristicNotification(characteristic, enable)) {
                String msg = "";
                Log.e(TAG, msg);
                // A local enable failure aborts before any descriptor is touched.
                mDeviceManager.uhOh(mDevice, "set gatt notify error");
                return;
            }
            // 获取特性的客户端配置描述
            BluetoothGattDescriptor clientConfig = characteristic
                    .getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
            // A missing descriptor is only logged. The method then returns without writing
            // anything and without scheduling the setting-code or status writes.
            if (clientConfig == null) {
                String msg = "clientConfig为空,但好像也不是特别影响";
                Log.e(TAG, msg);
            } else {
                // Any exception thrown while setting the descriptor value is reported through uhOh
                // and ends setup.
                try {
                    clientConfig.setValue(new byte[]{0x00, 0x01});

                } catch (Exception e) {
                    mDeviceManager.uhOh(mDevice, "null exception");
                    return;
                }
                // The enable flag picks the standard enable or disable value, which replaces the
                // bytes set just above and is what writeDescriptor sends.
                if (enable) {
                    Log.i(TAG, "enable notification");
                    // 将客户端的描述配置文件设置为可接收通知的值
                    clientConfig
                            .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else {
                    Log.i(TAG, "disable notification");
                    // 关闭对设备数据的接收
                    clientConfig
                            .setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
                // 将客户端设置写入BLE中的设备。
                if (!gatt.writeDescriptor(clientConfig)) {
                    // writeDescriptor returning false means the request could not be started, so
                    // nothing is scheduled.
                    Log.e(TAG, "write descriptor error");
                    mDeviceManager.uhOh(mDevice, "write descriptor error");
                    return;
                } else {
                    //400毫秒后发送配对码
                    postDelay(new Runnable() {
                        // Delays count from this point on the manager's update loop. The setting
                        // code goes out 400 ms later, giving the descriptor write time to finish,
                        // since Android GATT runs one operation at a time.
                        @Override
                        public void run() {
                            sendSettingCode();
                        }
                    }, 400);


                    //600毫秒后发送连接状态
                    postDelay(new Runnable() {
                        // The connected-status frame follows 200 ms after the setting code (600 −
                        // 400), which keeps the two characteristic writes apart.
                        @Override
                        public void run() {
                            Log.i(TAG, "send status");
                            sendStatusConnected();
                        }
                    }, 600);

                }
            }
        }
    }

    /**
     * Entry point for notified values. It logs the raw bytes in hex, then parses them while
     * holding the lock, so a parse never overlaps a send or the setup path.
     */
    @Override
    public synchronized void receiveData(BluetoothGattCharacteristic characteristic) {
        //获取数据
        final byte[] data = characteristic.getValue();
        Log.i(TAG, "received data:" + Bytes2HexString(data, 0, data.length));
        handlerReceivedData(data);
    }

    /**
     * 向设备发送数据
     *
     * @param data
     */
    private synchronized void sendData(byte[] data) {
        //蓝牙连接可能已经断开,没有连接时不发送数据
        if (mDevice.getDeviceConnect().getGatt() == null) {
            // Besides a live gatt, this method relies on mGattCharacteristicTrans having been
            // resolved by service discovery.
            return;
        }
        // Only payloads of 1 to 20 bytes are written: an 8-byte frame passes, while a 21-byte one
        // is logged and dropped. Twenty bytes is the payload that fits a default 23-byte ATT MTU.
        if (data != null && data.length > 0 && data.length < 21) {
            // setValue returns false when the value can't be stored, and then nothing is written.
            boolean status = mGattCharacteristicTrans.setValue(data);
            if (status) {
                // writeCharacteristic only reports whether the write was started; completion comes
                // later through the GATT callback. So "send data OK" means the write was queued,
                // not delivered.
                if (!mDevice.getDeviceConnect().getGatt()
                        .writeCharacteristic(mGattCharacteristicTrans)) {
                    Log.i(TAG, "");
                } else {
                    Log.i(TAG, "send data OK");
                }
            } else {
                Log.i(TAG, "");
            }
        } else {
            Log.i(TAG, "数据长度不在指定范围内");
        }
    }


    /**
     * 发送配置码
     */
    private synchronized void sendSettingCode() {
        if (mDevice == null) {
            mDeviceManager.uhOh(mDevice, "error");
            return;
        }
        byte[] data = {};

        Log.i(TAG, "" + data.length);
        // Applies the same 1 to 20 byte rule as sendData but writes to the setting-code
        // characteristic. Lengths outside that range fall through without any log.
        if (data != null && data.length > 0 && data.length < 21) {

            boolean status = mGattCharacteristicSettingCode.setValue(data);
            if (status) {
                if (!mDevice.getDeviceConnect().getGatt()
                        .writeCharacteristic(mGattCharacteristicSettingCode)) {
                    Log.i(TAG, "数据长度不在指定范围内");
                } else {
                    Log.i(TAG, "send data OK");
                }
            } else {
                Log.i(TAG, "数据长度不在指定范围内");
            }
        }
    }


    /**
     * 发送连接状态
     */
    private synchronized void sendStatusConnected() {
        // Runs from the 600 ms task scheduled by enableNotification, as the last step of
        // connection setup.
        byte[] data = new byte[]{};
        sendData(data);
    }


    /**
     * 开始测量
     */
    public synchronized void sendStartTest() {
        // Each public command builds its frame and delegates to sendData, so all of them share its
        // connection check and length limit. Callers on different threads are serialized by the
        // instance lock.
        byte[] data = new byte[]{};
        sendData(data);
    }

    /**
     * 停止测量
     */
    public synchronized void sendStopTest() {
        Log.i(TAG, "发送停止测量");

        byte[] data = new byte[]{};
        sendData(data);
    }

    /**
     * 获取电量
     */
    public synchronized void sendGetBatteryValue() {
        Log.i(TAG, "");

        byte[] data = new byte[]{};
        sendData(data);
    }

    /**
     * 获取设备ID
     */
    public synchronized void sendGetDeviceID() {
        Log.i(TAG, "获取DeviceID");

        byte[] data = new byte[]{};
        sendData(data);
    }

    /**
     * 设备关机
     */
    public synchronized void sendPowerOffDevice() {
        Log.i(TAG, "要求设备关机");

        byte[] data = new byte[]{};
        sendData(data);
    }


    /**
     * 设置设备ID
     */
    public synchronized void sendSetDeviceID() {
        Log.i(TAG, "设置DeviceID");

        byte[] data = new byte[]{};
        sendData(data);
    }


    /**
     * 搜索配置码
     */
    public synchronized void searchSettingCode() {
        Log.i(TAG, "");

        byte[] data = new byte[]{};
        sendData(data);
    }

    /**
     * 设置设备日期
     */
    public synchronized void sendSetDeviceDate() {
        Log.i(TAG, "");

        byte[] data = new byte[]{};
        sendData(data);
    }

    /**
     * 设置设备时间
     */
    public synchronized void sendSetDeviceTime() {
        Log.i(TAG, "");

        byte[] data = new byte[]{};
        sendData(data);
    }


    /**
     * 获取历史记录
     */
    public synchronized void sendGetHistory() {
        Log.i(TAG, "");

        byte[] data = new byte[]{};
        sendData(data);
    }

    /**
     * 关闭蓝牙
     */
    public synchronized void sendTurnOffBT() {
        Log.i(TAG, "");

        byte[] data = new byte[]{};
        sendData(data);
    }


    /**
     * 延迟执行数据
     *
     * @param command  命令行
     * @param interval 延迟的间隔
     */
    private synchronized void postDelay(Runnable command, long interval) {
        // Schedules on the background update loop, the same one post uses, so the delayed setup
        // writes run there and not on the main loop.
        UpdateLoop loop = mDeviceManager.getUpdateLoop();
        loop.postDelay(command, interval);
    }


    /**
     * 处理接收到的数据
     *
     * @param data
     */
    private synchronized void handlerReceivedData(byte[] data) {
        // Frames shorter than 4 bytes can't hold the length, type and first payload byte, so they
        // are ignored. Every case below can therefore read data[3] without a further check.
        if (data.length < 4) {
            return;
        }
        //第一个字节为数据总长度
        if (data[0] != data.length) {
            // data[0] is a signed byte compared with the array length, so a 5-byte frame must
            // start with 0x05. Frames of 128 bytes or more can never match and are dropped.
            Log.i(TAG, "指令长度不符");
            return;
        }

        //第三个字节为数据类型
        int type = ((int) data[2] & 0xFF);
        // The type byte is masked to 0..255 so cases such as 0xb1 can match; unmasked, 0xb1 would
        // be -79. Unknown types fall out of the switch silently.
        switch (type) {
            //配对码
            case 0x55:
                // A setting-code reply is only logged, with no callback.
                Log.i(TAG, "" + data[2] + " " + data[3]);
                break;
            //开始测量
            case 0xb1: {
                Log.i(TAG, "start test");
                if (mDeviceCallback != null) {
                    // Events are forwarded by posting a task to the main update loop; the callback
                    // itself is not called on the parsing thread.
                    postMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceCallback.onStartTest(mDevice);
                        }
                    });
                }
            }
            break;
            //停止测量
            case 0xb2: {
                Log.i(TAG, "stop test");
                if (mDeviceCallback != null) {
                    postMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceCallback.onStopTest(mDevice);
                        }
                    });
                }
            }
            break;
            //停止测量（开始置零）
            case 0xb3: {
                // Type 0xb3 is only logged, with no callback.
                Log.i(TAG, "stop test start zero");
            }
            break;
            //停止测量（停止置零）
            case 0xb4: {
                Log.i(TAG, "stop test stop zero");
                //开始测量
                Log.i(TAG, "start test");
                if (mDeviceCallback != null) {
                    postMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceCallback.onStopZero(mDevice);
                        }
                    });
                }
            }
            break;
            //电量反馈
            case 0xb5: {
                // The battery byte is read unsigned, so 0x64 gives 100 and 0xC8 gives 200 rather
                // than -56.
                Log.i(TAG, "" + (data[3] & 0xFF));
                final int power = (data[3] & 0xFF);
                if (mDeviceCallback != null) {
                    postMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceCallback.onPower(mDevice, power);
                        }
                    });
                }
            }
            break;
            case 0xb6:
                // Type 0xb6 needs three payload bytes, so shorter frames break out. Valid frames
                // are only logged, by concatenating the signed bytes.
                if (data.length < 6) {
                    break;
                }
                Log.i(TAG, "" + data[3] + data[4] + data[5]);
                break;
            //测量中的压力值
            case 0xb7:
                // A pressure frame needs bytes 3 and 4, so at least 5 bytes.
                if (data.length < 5) {
                    break;
                }
                boolean isMark = false;
                // Bit 0x10 of data[3] is the flag reported under "isHeart". It is excluded from
                // the value by the 0x0F mask below.
                if (((data[3] & 0xFF) & 0x10) == 0x10) {
                    isMark = true;
                }
                // The low nibble of data[3] is the high part and data[4] the low part. For
                // example, data[3]=0x11 and data[4]=0x2C give 1*256+44 = 300 with isHeart true.
                final int value = ((data[3] & 0xFF & 0x0F & 0xFF) * 256 + (data[4] & 0xFF));
                Log.i(TAG, "blood value:" + value + "  is heart:" + (isMark));
                if (mDeviceCallback != null) {
                    final Map<String, String> info = new HashMap<String, String>();
                    info.put("value", "" + value);
                    info.put("isHeart", "" + (isMark));
                    postMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceCallback.onProgressValue(mDevice, info);
                        }
                    });
                }

                break;
            //血压值的数据
            case 0xb8:
                // A result frame needs bytes 3 to 6, so at least 7 bytes.
                if (data.length < 7) {
                    break;
                }
                boolean isMark1 = false;
                // Here the flag is bit 0x80 rather than 0x10. Bits 0x70 of data[3] are ignored
                // entirely.
                if (((data[3] & 0xFF) & 0x80) == 0x80) {
                    isMark1 = true;
                }
                // For example, data[3]=0x81 and data[4]=0x04 give sysValue 256+4 = 260 with the
                // flag true; at most 15*256+255 = 4095.
                final int sysValue = ((data[3] & 0xFF & 0x0F & 0xFF) * 256) + (data[4] & 0xFF);
                // diaValue and pulValue are single unsigned bytes, each in the range 0 to 255.
                final int diaValue = (data[5] & 0xFF);
                final int pulValue = (data[6] & 0xFF);
                Log.i(TAG, "dia value:" + diaValue + " sys value:" + sysValue);
                Log.i(TAG, "" + pulValue + "is heart:" + (isMark1));
                if (mDeviceCallback != null) {
                    final Map<String, String> info = new HashMap<String, String>();
                    info.put("", "" + diaValue);
                    info.put("", "" + sysValue);
                    info.put("", "" + pulValue);
                    info.put("isHeart", "" + (isMark1));

                    postMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceCallback.onResult(mDevice, info);
                        }
                    });
                }
                break;
            //异常提示
            case 0xb9:

                Log.i(TAG, "error:" + data[3]);
                // Only data[3] is read, which the 4-byte minimum already guarantees.
                String[] errors = {"测量不到有效脉搏",
                        "",
                        "测量结果数值有误",
                        "",
                        "测量中干预过多"};
                if (mDeviceCallback != null) {
                    final Map<String, String> info = new HashMap<String, String>();
                    info.put("errorCode", "" + data[3]);
                    // data[3] stays signed, so a byte such as 0xF0 gives -16.
                    final int errorIndex = data[3];
                    // Codes 0 to 4 index the table. Negative codes, and codes of 5 or more, yield
                    // an empty error string while errorCode still carries the raw number.
                    info.put("error", "" + ((errorIndex >= 0 && errorIndex < errors.length) ? errors[errorIndex] : ""));
                    postMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceCallback.onError(mDevice, info);
                        }
                    });
                }
                break;
            // Types 0xba and 0xbb are accepted but only logged.
            case 0xba:
                Log.i(TAG, "");
                break;
            case 0xbb:
                Log.i(TAG, "");
                break;
            //血压计时间设置成功
            case 0xbc:
                Log.i(TAG, "血压计时间设置成功");
                break;
        }

    }


    /**
     * Returns a fixed name for every instance, whichever device is connected.
     */
    @Override
    public String getDeviceDisplayName() {
        return "攀高电子血压计";
    }
}
