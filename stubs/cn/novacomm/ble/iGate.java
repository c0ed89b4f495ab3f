// Stand-in for the Novacomm iGate BLE module SDK cn.novacomm.ble.iGate (blood-pressure meter link). There
// is no radio behind it: a scan finds only the devices a test has handed in with putDevice, none
// otherwise. A handed-in device connects, bonds, and once bonded sends the data frames it was given.
// Every callback is posted to the main thread; a scan ends (back to idle) after SCAN_PERIOD_MS.
// Bluetooth being off (the adapter's own state) reads as iGateHostStatePoweredOff.
package cn.novacomm.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class iGate {

	/** 一次扫描持续的时间 (ms)，替身自定 */
	private static final long SCAN_PERIOD_MS = 10000L;

	/** 测试放入的、在范围内的设备，按地址 */
	private static final Map<String, Device> sDevices = new LinkedHashMap<String, Device>();

	private final Context mContext;
	private final iGateCallBacks mCallBacks;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Set<String> mConnected = new HashSet<String>();
	private iGateCallBacks.iGateHostState mState = iGateCallBacks.iGateHostState.iGateHostStatePoweredOff;

	private final Runnable mScanEnd = new Runnable() {
		@Override
		public void run() {
			if (mState == iGateCallBacks.iGateHostState.iGateHostStateSearching) {
				setState(iGateCallBacks.iGateHostState.iGateHostStateIdle);
			}
		}
	};

	/**
	 * 测试用：放入一台在范围内的设备。扫描时报告它（rssi 为给定值，广播数据里带名称），绑定后依次发出 frames。
	 * 同一地址再放入则替换。
	 */
	public static synchronized void putDevice(String bluetoothAddress, String name, int rssi, byte[]... frames) {
		sDevices.put(bluetoothAddress, new Device(name, rssi, frames));
	}

	private static synchronized Device device(String bluetoothAddress) {
		return bluetoothAddress == null ? null : sDevices.get(bluetoothAddress);
	}

	/**
	 * @param serviceUuid 设备的服务 UUID；替身的设备都当作提供此服务
	 * @param flag        含义不详，替身不用
	 */
	public iGate(Context context, UUID serviceUuid, iGateCallBacks callBacks, boolean flag) {
		this.mContext = context;
		this.mCallBacks = callBacks;
	}

	/** 按蓝牙开关报告主机状态：开为空闲，关为断电。参数含义不详，替身不用 */
	public void initialize(boolean flag) {
		setState(adapterEnabled() ? iGateCallBacks.iGateHostState.iGateHostStateIdle
				: iGateCallBacks.iGateHostState.iGateHostStatePoweredOff);
	}

	/** 参数含义不详，替身不用 */
	public void startScanning(boolean flag) {
		scan();
	}

	/** Android 4.3 的扫描方式；参数含义不详，替身不用 */
	public void startScanning(boolean flag, boolean flag2) {
		scan();
	}

	private void scan() {
		if (!adapterEnabled()) {
			setState(iGateCallBacks.iGateHostState.iGateHostStatePoweredOff);
			return;
		}
		mHandler.removeCallbacks(mScanEnd);
		setState(iGateCallBacks.iGateHostState.iGateHostStateSearching);
		List<Map.Entry<String, Device>> found;
		synchronized (iGate.class) {
			found = new ArrayList<Map.Entry<String, Device>>(sDevices.entrySet());
		}
		for (final Map.Entry<String, Device> entry : found) {
			// 已连接的设备不再广播
			if (mConnected.contains(entry.getKey())) {
				continue;
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mState == iGateCallBacks.iGateHostState.iGateHostStateSearching) {
						mCallBacks.iGateDeviceFound(entry.getKey(), entry.getValue().rssi,
								entry.getValue().scanRecord());
					}
				}
			});
		}
		mHandler.postDelayed(mScanEnd, SCAN_PERIOD_MS);
	}

	public void stopScanning() {
		mHandler.removeCallbacks(mScanEnd);
		if (mState == iGateCallBacks.iGateHostState.iGateHostStateSearching) {
			setState(iGateCallBacks.iGateHostState.iGateHostStateIdle);
		}
	}

	public iGateCallBacks.iGateHostState getIGateState() {
		return mState;
	}

	/** 放入的设备的名称；不认识的地址为 null */
	public String iGateDeviceGetName(String bluetoothAddress) {
		Device d = device(bluetoothAddress);
		return d == null ? null : d.name;
	}

	/** 范围内的设备连上；不在范围内的连不上，报断开 */
	public void iGateDeviceConnect(final String bluetoothAddress) {
		if (device(bluetoothAddress) != null && adapterEnabled()) {
			mConnected.add(bluetoothAddress);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mCallBacks.iGateDeviceConnected(bluetoothAddress);
				}
			});
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mCallBacks.iGateDeviceDisConnected(bluetoothAddress);
				}
			});
		}
	}

	public void iGateDeviceDisconnect(final String bluetoothAddress) {
		if (mConnected.remove(bluetoothAddress)) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mCallBacks.iGateDeviceDisConnected(bluetoothAddress);
				}
			});
		}
	}

	public void iGateDeviceBondService(final String bluetoothAddress) {
		if (mConnected.contains(bluetoothAddress)) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mCallBacks.iGateDeviceServiceBonding(bluetoothAddress);
				}
			});
		}
	}

	/** 绑定完成，设备随后发出它的数据帧 */
	public void iGateDeviceBondServiceContinue(final String bluetoothAddress) {
		final Device d = device(bluetoothAddress);
		if (d == null || !mConnected.contains(bluetoothAddress)) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallBacks.iGateDeviceServiceBonded(bluetoothAddress);
			}
		});
		for (final byte[] frame : d.frames) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mConnected.contains(bluetoothAddress)) {
						mCallBacks.iGateDeviceReceivedData(bluetoothAddress, frame.clone());
					}
				}
			});
		}
	}

	/** 替身的设备不需要系统配对，配对状态不影响什么 */
	public void iGateDeviceSetPairState(String bluetoothAddress, boolean paired) {
	}

	/** 发给设备的数据（如 ACK）；替身的设备只发不收 */
	public void iGateDeviceSendData(String bluetoothAddress, byte[] data) {
	}

	public void enableBluetoothAdapter() {
		BluetoothAdapter adapter = adapter();
		if (adapter != null) {
			try {
				adapter.enable();
			} catch (SecurityException e) {
				// 没有蓝牙权限时开不了
			}
		}
	}

	private BluetoothAdapter adapter() {
		BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		return manager == null ? null : manager.getAdapter();
	}

	private boolean adapterEnabled() {
		BluetoothAdapter adapter = adapter();
		return adapter != null && adapter.isEnabled();
	}

	private void setState(final iGateCallBacks.iGateHostState state) {
		mState = state;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallBacks.iGateHostDidUpdateState(state);
			}
		});
	}

	private static final class Device {

		final String name;
		final int rssi;
		final byte[][] frames;

		Device(String name, int rssi, byte[][] frames) {
			this.name = name;
			this.rssi = rssi;
			this.frames = frames == null ? new byte[0][] : frames;
		}

		/** 广播数据：一个“完整名称”(0x09) 字段 */
		byte[] scanRecord() {
			byte[] nameBytes = name == null ? new byte[0] : name.getBytes(StandardCharsets.UTF_8);
			byte[] record = new byte[nameBytes.length + 2];
			record[0] = (byte) (nameBytes.length + 1);
			record[1] = 0x09;
			System.arraycopy(nameBytes, 0, record, 2, nameBytes.length);
			return record;
		}
	}
}
