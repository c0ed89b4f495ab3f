// Stand-in for the Novacomm iGate BLE module SDK cn.novacomm.ble.iGateCallBacks: how iGate reports host
// state, found devices, connection and bonding, and data from a device. iGateHostState is a member of this
// interface, so implementers use it unqualified.
package cn.novacomm.ble;

import android.bluetooth.BluetoothDevice;

public interface iGateCallBacks {

	enum iGateHostState {
		iGateHostStateIdle,
		iGateHostStateSearching,
		iGateHostStatePoweredOff
	}

	void iGateDeviceFound(String bluetoothAddress, int rssi, byte[] scanRecord);

	void iGateDeviceConnected(String bluetoothAddress);

	void iGateDeviceDisConnected(String bluetoothAddress);

	void iGateDeviceServiceBonding(String bluetoothAddress);

	void iGateDeviceServiceBonded(String bluetoothAddress);

	void iGateDeviceReceivedData(String bluetoothAddress, byte[] data);

	void iGateDeviceReceivedCtr(BluetoothDevice device, byte[] data);

	void iGateDeviceLinkLossAlertLevelReport(String bluetoothAddress, byte level);

	void iGateDeviceTxPowerReport(String bluetoothAddress, byte txPower);

	void iGateDeviceUpdateRssi(String bluetoothAddress, int rssi);

	void iGateHostDidUpdateState(iGateHostState state);
}
