/*
 * Keeps a Bluetooth LE link to a measuring device through the iGate library and reports its state
 * to the app as broadcasts. onCreate builds the shared static iGate, registers three receivers and
 * starts scanning. iGate callbacks record addresses and post messages to mHandler, which drives
 * the sequence: found → stop scanning and connect, connected → bond the service, bonding →
 * continue, bonded → broadcast connected. A disconnect starts a new scan. A received
 * ACTION_RECIEVE_DATA_SUCCESS broadcast makes the service send an ACK to the bonded device.
 * onDestroy unregisters the receivers and disconnects every recorded address.
 */
package com.zalvilix.app360.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.novacomm.ble.iGate;
import cn.novacomm.ble.iGateCallBacks;

import com.zalvilix.lib.utils.LogUtilBase;

import java.util.ArrayList;
import java.util.UUID;

public class BluetoothService extends Service implements iGateCallBacks {
    
    public final static String TAG = "BluetoothService";
    /**
     * Set in onCreate.
     */
    public static BluetoothService instance;
    public final static String ACTION_DEVICE_DISCONNECTED = "action_device_disconnected";
    public final static String ACTION_DEVICE_RECIEVE_DATA = "action_device_recieve_data";
    public final static String ACTION_RECIEVE_DATA_SUCCESS = "action_recieve_data_success";
    public final static String ACTION_DEVICE_NOT_FOUND = "action_device_not_found";
    public final static String ACTION_DEVICE_CONNECTED = "action_device_connected";
    public final static String ACTION_DEVICE_SEARCHING = "action_device_searching"; //正在搜索设备
    
    private static final int MSG_DEVICE_BOND = 100;
    private static final int MSG_DEVICE_DISCONNECTED = 101;
    private static final int MSG_DEVICE_FOUND = 102;
    private static final int MSG_DEVICE_RECEIVE_DATA = 103;
    private static final int MSG_DEVICE_BONDED = 104;
    private static final int MSG_HOST_UPDATE_STATE = 105;
    private static final int MSG_DEVICE_BONDING = 106;
    
    private static final int ENABLE_BT_REQUEST_ID = 1;
    /**
     * Static and created in initBluetooth, so getBlueAddressName works only after a service
     * instance has run onCreate.
     */
    private static iGate mIgate = null;
    
    /**
     * Set when a service bond completes and reset to an empty string on disconnect. It is the
     * target of the ACK and of name lookups.
     */
    private static String mBluetoothAddress;
    
    /**
     * Addresses are added without duplicates on connect or bond and removed on disconnect. When
     * the list is empty, an idle host state counts as no device found.
     */
    private ArrayList<String> mConnectedBluetoothDevicesAddress = new ArrayList<String>();
    /**
     * Set in onDestroy so that found and disconnect messages arriving later do not start a connect
     * or a rescan.
     */
    private boolean isDestroy;
    /**
     * False at start and after every disconnect. The first idle update only sets it, and a second
     * idle update with nothing connected broadcasts ACTION_DEVICE_NOT_FOUND.
     */
    private boolean isFirstHostStateIdle; //是否是首次初始化蓝牙
    
    /**
     * 获取蓝牙地址名称，如iBP6000L-FF51
     */
    public static String getBlueAddressName(){
	return mIgate.iGateDeviceGetName(mBluetoothAddress);
    }
    
    @Override
    public IBinder onBind(Intent arg0) {
	return null;
    }
    
    @Override
    public void onCreate() {
	super.onCreate();
	instance = this;
	LogUtilBase.LogD(TAG, "onCreate");
	
	initBluetooth();
    }
    
    /**
     * 初始化蓝牙配置
     */
    private void initBluetooth(){
	// Passes this service both as the Context and as the receiver of iGate callbacks.
	mIgate = new iGate(this, UUID.fromString("C14D2C0A-401F-B7A9-841F-E2E93B80F631"), this, false);
	mIgate.initialize(false);

	// 广播接收，接收配对状态,如果BLE配对成功，调用mIgate.iGateDeviceSetPairState将对应的
	// bluetoothAddress设为true
	IntentFilter bondIntent = new IntentFilter();
	bondIntent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
	// All three receivers registered here are unregistered in onDestroy. Keep that pairing when
	// adding one.
	registerReceiver(mPairIntentReceiver, bondIntent);
	
	/**
	 * 接收数据的广播事件
	 */
	IntentFilter recieveDataIntent = new IntentFilter();
	recieveDataIntent.addAction(BluetoothService.ACTION_RECIEVE_DATA_SUCCESS);
	registerReceiver(mRecieveDataReceiver, recieveDataIntent);
	
	/** 蓝牙广播 */
	IntentFilter filter = new IntentFilter();
	filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
	registerReceiver(blueReceiver, filter);

	LogUtilBase.LogD(TAG, "版本号：" + android.os.Build.VERSION.SDK_INT);
	// 搜索血压设备
	if (android.os.Build.VERSION.SDK_INT == 18) {
	    LogUtilBase.LogD(TAG, "1startScanning4.3");
	    mIgate.startScanning(false, true);
	} else {
	    LogUtilBase.LogD(TAG, "1startScanning");
	    mIgate.startScanning(false);
	}
    }
    
    @Override
    public void onDestroy() {
	super.onDestroy();
	
	isDestroy = true;
	mIgate.stopScanning();
	// Drops any messages still queued from iGate callbacks before tearing down.
	mHandler.removeCallbacksAndMessages(null);
	unregisterReceiver(mPairIntentReceiver);
	unregisterReceiver(mRecieveDataReceiver);
	unregisterReceiver(blueReceiver);
	
	// Disconnects each recorded address in turn.
	for (int i = 0; i < mConnectedBluetoothDevicesAddress.size(); i++) {
	    mIgate.iGateDeviceDisconnect(mConnectedBluetoothDevicesAddress.get(i));
	}
	LogUtilBase.LogD(TAG, "onDestroy");
    }

    /* 蓝牙广播 */
    BroadcastReceiver blueReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
		int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
			BluetoothAdapter.ERROR);
		LogUtilBase.LogD(TAG, "onReceive state : " + state);
		// When the adapter turns off, iGate is asked to re-enable it. When it comes back on, iGate
		// is initialised again.
		if (state == BluetoothAdapter.STATE_OFF) {
		    // 打开蓝牙
		    mIgate.enableBluetoothAdapter();
		} else if (state == BluetoothAdapter.STATE_ON) {
		    if(mIgate != null){
			mIgate.initialize(false);
		    }
		}
	    }
	}
    };
    
    /**
     * 当连接后绑定时，此方法监听返回结果
     */
    private BroadcastReceiver mPairIntentReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

		int news = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
			-1);
		BluetoothDevice aDevice = intent
			.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

		// Only BOND_BONDED marks the pair state in iGate. Other bond states are just logged.
		if (news == BluetoothDevice.BOND_BONDED) {
		    mIgate.iGateDeviceSetPairState(aDevice.getAddress(), true);
		}
		Log.i("---- pair changed", aDevice.getAddress()
			+ String.format("-%d", news));
	    }
	}
    };
    
    /**
     * 收到数据读取成功的广播后，向已绑定的设备发送ACK
     */
    private BroadcastReceiver mRecieveDataReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
	    if (intent.getAction().equals(ACTION_RECIEVE_DATA_SUCCESS)) {
		LogUtilBase.LogD(TAG, "action_recieve_data_success");
		// Writes the three bytes 'A', 'C', 'K' to the address recorded at bond time.
		mIgate.iGateDeviceSendData(mBluetoothAddress, new byte[] { 'A',
			'C', 'K' });
	    }
	}
    };
    
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case MSG_DEVICE_FOUND:
		LogUtilBase.LogD(TAG, "MSG_DEVICE_FOUND");
		String btadress = (String) msg.obj;
		if (isDestroy) {
		    break;
		}
		LogUtilBase.LogD(TAG, "stopScanning");
		// Scanning stops before connecting to the found address. Scanning resumes only after a
		// disconnect.
		mIgate.stopScanning();
		mIgate.iGateDeviceConnect(btadress);
		break;
	    case MSG_DEVICE_BONDING:
		LogUtilBase.LogD(TAG, "MSG_DEVICE_BONDING");
		btadress = (String) msg.obj;
		// Lets iGate carry on with the service bond it reported as in progress.
		mIgate.iGateDeviceBondServiceContinue(btadress);
		break;
	    case MSG_DEVICE_DISCONNECTED:
		LogUtilBase.LogD(TAG, "MSG_DEVICE_DISCONNECTED");

		if (mConnectedBluetoothDevicesAddress.size() > 0) {
		}

		// 如果有设备断开，需要重新搜索设备
		if (!isDestroy) {
		    
		    // Clearing the flag means the first idle update after this rescan does not yet report
		    // ACTION_DEVICE_NOT_FOUND.
		    isFirstHostStateIdle = false;
		    if (android.os.Build.VERSION.SDK_INT == 18) {
			LogUtilBase.LogD(TAG, "startScanning4.3");
			mIgate.startScanning(false, true);
		    } else {
			LogUtilBase.LogD(TAG, "startScanning");
			mIgate.startScanning(false);
		    }
		    sendBroadcast(new Intent(ACTION_DEVICE_DISCONNECTED));
		}
		break;
	    case MSG_HOST_UPDATE_STATE:
		
		LogUtilBase.LogD(TAG, "MSG_HOST_UPDATE_STATE");
		LogUtilBase.LogD(TAG, "MSG_HOST_UPDATE_STATE state : " + mIgate.getIGateState());
		// Only idle and searching produce broadcasts. Other host states are only logged.
		switch (mIgate.getIGateState()) {
		case iGateHostStateIdle:
		    
		    // 是否可蓝牙以搜到设备或能连接上已配对好的设备
		    if(mConnectedBluetoothDevicesAddress.size() == 0){
			
			// 首次进入空闲状态时不发送未找到设备的广播
			if(isFirstHostStateIdle){
			    sendBroadcast(new Intent(ACTION_DEVICE_NOT_FOUND));
			}
			isFirstHostStateIdle = true;
		    } else {
			 sendBroadcast(new Intent(ACTION_DEVICE_CONNECTED));
		    }
		    
		    break;
		case iGateHostStateSearching:
		    sendBroadcast(new Intent(ACTION_DEVICE_SEARCHING));
		    break;
		}
		break;
	    case MSG_DEVICE_RECEIVE_DATA:
		LogUtilBase.LogD(TAG, "MSG_DEVICE_RECEIVE_DATA");
		byte[] recieveData = (byte[]) msg.obj;
		Intent i = new Intent(ACTION_DEVICE_RECIEVE_DATA);
		// Limits the data broadcast to this app's package and carries the raw bytes under "data".
		i.setPackage(getPackageName());
		i.putExtra("data", recieveData);
		sendBroadcast(i);
		break;
	    case MSG_DEVICE_BONDED:
	        // mBluetoothAddress was set by iGateDeviceServiceBonded before this message was
	        // posted.
	        String blueaddress = mIgate.iGateDeviceGetName(mBluetoothAddress);
		LogUtilBase.LogD(TAG, "MSG_DEVICE_BONDED");
		 Intent successintent = new Intent(ACTION_DEVICE_CONNECTED);
		 successintent.putExtra("blueaddress", blueaddress);
		 sendBroadcast(successintent);
	     
		break;
	    case MSG_DEVICE_BOND:
		LogUtilBase.LogD(TAG, "MSG_DEVICE_BOND");
		blueaddress = (String) msg.obj;
		// Starts the service bond for the address that just connected.
		if (mIgate != null) {
		    mIgate.iGateDeviceBondService(blueaddress);
		}
		break;
	    default:
		break;
	    }
	};
    };

    @Override
    public void iGateDeviceConnected(String bluetoothAddress) {
	Log.i("------", String.format("iGate connected %s", bluetoothAddress));
	// Each callback posts to mHandler, so the sequence runs on the handler's thread, not on
	// iGate's.
	if(!mConnectedBluetoothDevicesAddress.contains(bluetoothAddress)){
	    mConnectedBluetoothDevicesAddress.add(bluetoothAddress);
	}
	mHandler.obtainMessage(MSG_DEVICE_BOND, bluetoothAddress)
		.sendToTarget();
    }

    @Override
    public void iGateDeviceDisConnected(String bluetoothAddress) {
	Log.i("------", String.format("disconnected %s", bluetoothAddress));

	mConnectedBluetoothDevicesAddress.remove(bluetoothAddress);
	// Clears the bonded address before the handler starts a rescan.
	mBluetoothAddress = "";
	mHandler.obtainMessage(MSG_DEVICE_DISCONNECTED).sendToTarget();
    }

    @Override
    public void iGateDeviceFound(String bluetoothAddress, int arg1, byte[] arg2) {
	Log.i("------", String.format("iGate found device %s", bluetoothAddress));
	mHandler.obtainMessage(MSG_DEVICE_FOUND, bluetoothAddress)
		.sendToTarget();
    }

    @Override
    public void iGateDeviceLinkLossAlertLevelReport(String arg0, byte arg1) {

    }

    @Override
    public void iGateDeviceReceivedData(String bluetoothAddress, byte[] data) {
	mHandler.obtainMessage(MSG_DEVICE_RECEIVE_DATA, data).sendToTarget();
    }

    @Override
    public void iGateDeviceServiceBonded(String bluetoothAddress) {
	Log.i("------", String.format("iGate bonded %s", bluetoothAddress));
	if(!mConnectedBluetoothDevicesAddress.contains(bluetoothAddress)){
	    mConnectedBluetoothDevicesAddress.add(bluetoothAddress);
	}
	mBluetoothAddress = bluetoothAddress;
	mHandler.obtainMessage(MSG_DEVICE_BONDED).sendToTarget();
    }

    @Override
    public void iGateDeviceTxPowerReport(String bluetoothAddress, byte arg1) {
     
    }

    @Override
    public void iGateDeviceUpdateRssi(String bluetoothAddress, int arg1) {
     
    }
    
    @Override
    public void iGateHostDidUpdateState(iGateHostState state) {
	Log.i("------", String.format("iGate State Change %d", state.ordinal()));
	switch (state) {
	// On API 18, idle or powered-off restarts scanning directly here. On every API level an update
	// message is then posted.
	case iGateHostStateIdle:
	case iGateHostStatePoweredOff:
	    // 搜索血压设备
	    if (android.os.Build.VERSION.SDK_INT == 18) {
		LogUtilBase.LogD(TAG, "2startScanning4.3");
		mIgate.startScanning(false, true);
	    }
	    break;
	}
	mHandler.obtainMessage(MSG_HOST_UPDATE_STATE).sendToTarget();
    }

    @Override
    public void iGateDeviceReceivedCtr(BluetoothDevice device, byte[] data) {
     
    }

    @Override
    public void iGateDeviceServiceBonding(String bluetoothAddress) {
	// Posts the bonding address so the handler can call iGateDeviceBondServiceContinue.
	mHandler.obtainMessage(MSG_DEVICE_BONDING, bluetoothAddress)
	.sendToTarget();
    }
}
