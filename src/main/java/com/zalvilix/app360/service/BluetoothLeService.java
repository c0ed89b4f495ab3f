/*
 * A bound service that holds at most one GATT connection to a BLE device and turns the GATT
 * callbacks into broadcasts limited to this package. Clients bind, call initialize to get the
 * adapter, and then connect to an address. Connection, service discovery and characteristic reads
 * or notifications arrive later as ACTION_GATT_* and ACTION_DATA_AVAILABLE intents. Characteristic
 * bytes travel under EXTRA_DATA as a list of two-digit uppercase hex strings. Unbinding closes the
 * connection and forgets the address.
 */
package com.zalvilix.app360.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zalvilix.app360.utils.SampleGattAttributes;
import com.zalvilix.lib.utils.LogUtilBase;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙血糖仪的GATT连接服务（绑定使用）。连接状态、服务发现和收到的数据以广播通知界面；
 * 数据放在EXTRA_DATA里，是每个字节的两位十六进制字符串（大写）组成的列表。
 */
public class BluetoothLeService extends Service {
	private final static String TAG = "BluetoothLeService";

	public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Kept so that a later connect to the same address reuses mBluetoothGatt instead of opening a
	 * new connection; close clears it.
	 */
	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// CONNECTED is broadcast before discovery is requested, so receivers hear about
				// the link first and get SERVICES_DISCOVERED only if discovery succeeds.
				broadcastUpdate(ACTION_GATT_CONNECTED);
				LogUtilBase.LogD(TAG, "Connected to GATT server.");
				// 连接后开始发现服务
				mBluetoothGatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				LogUtilBase.LogD(TAG, "Disconnected from GATT server.");
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery is only logged and sends no broadcast, so receivers waiting for
			// SERVICES_DISCOVERED get nothing.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			} else {
				LogUtilBase.LogD(TAG, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications and indications use the same action as explicit reads, so receivers
			// can't tell them apart from the intent alone.
			broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
		}
	};

	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		final byte[] data = characteristic.getValue();
		ArrayList<String> hexList = new ArrayList<String>();
		if (data != null) {
			for (byte b : data) {
				// Example: the bytes 0x0A and (byte) -1 become "0A" and "FF", because %02X formats
				// a negative byte as its unsigned 8-bit value.
				hexList.add(String.format("%02X", b));
			}
		}
		// A null value still sends an empty list, so receivers always find the extra.
		intent.putStringArrayListExtra(EXTRA_DATA, hexList);
		sendBroadcast(intent);
	}

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	/**
	 * LocalBinder returns the service object itself, so only clients in the same process can use
	 * it.
	 */
	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * onUnbind runs once the last client has unbound, and it closes the GATT link, so a client
	 * that binds again must call connect again.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		// 解绑时释放连接
		close();
		return super.onUnbind(intent);
	}

	/**
	 * 取得蓝牙适配器
	 * 
	 * @return 本机没有蓝牙时返回false
	 */
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				LogUtilBase.LogE(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			LogUtilBase.LogE(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	/**
	 * 连接设备，结果在BluetoothGattCallback里以广播通知
	 * 
	 * @return 连接请求是否发出
	 */
	public boolean connect(final String address) {
		// initialize must have succeeded first; until it does, every connect returns false.
		if (mBluetoothAdapter == null || address == null) {
			LogUtilBase.LogD(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		// 同一设备重连时复用原来的连接
		if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
			return mBluetoothGatt.connect();
		}

		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			LogUtilBase.LogD(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		if (mBluetoothGatt != null) {
			// Any earlier GATT object, for a different address, is closed before being replaced,
			// so at most one connection is held.
			mBluetoothGatt.close();
		}
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		mBluetoothDeviceAddress = address;
		// true only means the request was made; the actual result arrives later as
		// ACTION_GATT_CONNECTED or ACTION_GATT_DISCONNECTED.
		return true;
	}

	/**
	 * 断开连接，结果在BluetoothGattCallback里以广播通知
	 */
	public void disconnect() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		}
		// disconnect keeps the GATT object, so a connect to the same address can reuse it; only
		// close releases it.
		mBluetoothGatt.disconnect();
	}

	/**
	 * 释放连接资源
	 */
	private void close() {
		if (mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.close();
		mBluetoothGatt = null;
		mBluetoothDeviceAddress = null;
	}

	/**
	 * 读特征值，结果以ACTION_DATA_AVAILABLE广播
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.readCharacteristic(characteristic);
	}

	/**
	 * 打开或关闭特征值的通知（同时写客户端特征配置描述符）
	 */
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		}
		// Enabling it here only routes incoming values to the callback; the device itself starts
		// sending only after the client configuration descriptor is written below.
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

		BluetoothGattDescriptor descriptor = characteristic
				.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
		if (descriptor != null) {
			if (!enabled) {
				descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			} else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			} else {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
			}
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	/**
	 * 已发现的服务，未连接时返回null
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null) {
			return null;
		}
		return mBluetoothGatt.getServices();
	}
}
