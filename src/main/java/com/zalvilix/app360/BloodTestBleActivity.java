/*
 * Finds a Bluetooth LE glucose meter whose name starts with one of two prefixes, connects to it
 * through BluetoothLeService, and turns its notifications into a blood sugar reading that is
 * shown, stored locally and uploaded when the user is logged in and online. Control runs initView
 * → checkBle → scanLeDevice; the scan callback stops scanning, keeps the address and binds the
 * service, whose connection callback starts a delayed connect and a 5-second watchdog.
 * mGattUpdateReceiver routes the service's broadcasts to updateConnectState, displayGattServices
 * and displayData. The flags mConnected, mIsDisConnected and mIsResult are shared between these
 * paths and decide which status text is drawn. DEVICE_NAME, set at scan time, selects how
 * displayData decodes a packet. SaveDataThread writes the record off the UI thread and reports
 * back through mHandler, either directly or via RequestComplete/RequestError after the upload.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.MyBlood;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.service.BluetoothLeService;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.SampleGattAttributes;
import com.zalvilix.app360.utils.Utils;
import com.zalvilix.lib.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.Reachability;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.CustomTopBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements AsyncRequest so that the upload started in SaveDataThread reports back through
 * RequestComplete or RequestError.
 */
@SuppressLint("NewApi")
@TargetApi(18)
public class BloodTestBleActivity extends BaseActivity implements
		CustomTopBar.OnTopbarLeftButtonListener, AsyncRequest {
	public static final String TAG = "BloodTestBleActivity";
	private BluetoothAdapter mBluetoothAdapter;
	private boolean mScanning = false;
	/**
	 * Set by the scan callback to whichever prefix matched. While it is empty, neither decode
	 * branch in displayData runs, so blood_sugar stays 0.0 and falls into the below-minimum
	 * branch.
	 */
	private static String DEVICE_NAME = "";
	/**
	 * Address of the matched meter, kept so onResume and the delayed connect in mServiceConnection
	 * can reach the same device.
	 */
	private String mDeviceAddress;
	private BluetoothLeService mBluetoothLeService;
	/**
	 * Becomes true on the GATT-connected broadcast. It stops the scan timeout from reporting
	 * failure, and together with mIsDisConnected it selects the "disconnected" text instead of "no
	 * device found".
	 */
	private boolean mConnected = false;
	private boolean mIsDisConnected = false;
	/**
	 * Set once a reading in range is shown, so a later disconnect does not draw the device picture
	 * over the result.
	 */
	private boolean mIsResult = false;
	// 我的设备序列号
	private String mDeviceNum = "";
	/**
	 * Only assigned through the private setter and called after a serial number packet has been
	 * read.
	 */
	private DeviceInfoFinishListener mDeviceInfoFinishListener = null;

	/**
	 * Scan results are matched with startsWith, prefix A first. A name starting with "Glucose"
	 * therefore matches only B.
	 */
	private static final String DEVICE_NAME_A = "Empecs Glucose";
	private static final String DEVICE_NAME_B = "Glucose";
	/**
	 * Decoded values outside [1.1, 33.3] show a min or max message and are not saved.
	 */
	private static final double BLOOD_MAX_VALUE = 33.3;
	private static final double BLOOD_MIN_VALUE = 1.1;
	/**
	 * The timeout runnable scheduled in scanLeDevice acts only if no connection has been made by
	 * then.
	 */
	private static final long SCAN_PERIOD = 999000; // 999秒后停止扫描

	/**
	 * Tag put on the state image when the connected picture is drawn; updateConnectState checks it
	 * before redrawing on a disconnect.
	 */
	private static final String BLOOD_BLE_CONNECT_STATE = "blood_ble_connect_state";
	// 连接状态 连接中
	private static final int CONNECT_STATE_ING = 0;
	// 连接状态 连接成功
	private static final int CONNECT_STATE_ED = 1;
	// 连接状态 连接失败
	private static final int CONNECT_STATE_FAIL = 2;

	/**
	 * Taken from the "state" and "type" extras (default 0) and copied unchanged into the saved
	 * record.
	 */
	private int mCheckState;
	private int mCheckType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.zalvilix.app360_2.R.layout.blood_test_ble);
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		mCheckState = intent.getIntExtra("state", 0);
		mCheckType = intent.getIntExtra("type", 0);

		CustomTopBar topbar = (CustomTopBar) findViewById(com.zalvilix.app360_2.R.id.bloodbleTopBar);
		topbar.setTopbarTitle(com.zalvilix.app360_2.R.string.blood_ble_check_title);
		topbar.setOnTopbarLeftButtonListener(this);

		// checkBle may call finish() but does not stop this method, so the null check below is
		// what prevents scanning when BLE is unavailable.
		checkBle();
		if (mBluetoothAdapter == null) {
			return;
		}
		scanLeDevice(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered on each resume and unregistered in onDestroy. The reconnect below only runs
		// once the service has been bound after a scan match.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		if (mBluetoothLeService != null) {
			final boolean result = mBluetoothLeService
					.connect(mDeviceAddress);
			Log.d(TAG, "Connect request result=" + result);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the pending scan timeout and any queued toast messages so they cannot touch views
		// after destruction.
		mHandler.removeCallbacksAndMessages(null);
		// The state receiver unregisters itself on STATE_ON, so the flag prevents a second
		// unregister.
		if (mStateReceiverRegistered) {
			unregisterReceiver(mBluetoothStateReceiver);
			mStateReceiverRegistered = false;
		}
		if (mBluetoothAdapter != null) {
			unregisterReceiver(mGattUpdateReceiver);
		}
		// Disconnects before unbinding. Nulling the field makes the delayed connect runnable in
		// mServiceConnection return early if it fires after this point.
		if (mBluetoothLeService != null) {
			mBluetoothLeService.disconnect();
			mBluetoothLeService = null;
			unbindService(mServiceConnection);
		}
	}

	// 检查Ble
	private void checkBle() {
		// Leaves mBluetoothAdapter null when BLE is not supported, which initView relies on.
		if (!Utils.canBle(this)) {
			Toast.makeText(this, com.zalvilix.app360_2.R.string.ble_not_supported,
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
			if (mBluetoothAdapter == null) {
				Toast.makeText(this, com.zalvilix.app360_2.R.string.error_bluetooth_not_supported,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Maps a connect state to the status text and device image. For FAIL, the "disconnected"
	 * branch needs both a prior connect and a later disconnect; a scan timeout before any
	 * connection shows "no device found".
	 */
	private void updateConnectState(int state) {
		// 显示连接状态
		TextView connectStateTextView = (TextView) findViewById(com.zalvilix.app360_2.R.id.blood_ble_connect_state_textview);
		// 显示血糖设备状态
		TextView deviceStateTextView = (TextView) findViewById(com.zalvilix.app360_2.R.id.blood_ble_device_state_textview);
		// 设备状态图片
		ImageView deviceStateImage = (ImageView) findViewById(com.zalvilix.app360_2.R.id.blood_ble_check_state_image);
		if (state == CONNECT_STATE_ING) {
			connectStateTextView
					.setText(com.zalvilix.app360_2.R.string.blood_ble_connect_state_connecting);
			bloodbleConnectingState(deviceStateTextView, deviceStateImage, true);
		} else if (state == CONNECT_STATE_ED) {
			// Keeps the screen on from the first successful connection onward.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			connectStateTextView
					.setText(com.zalvilix.app360_2.R.string.blood_ble_connect_state_connected);
			bloodbleConnectingState(deviceStateTextView, deviceStateImage,
					false);
		} else if (state == CONNECT_STATE_FAIL) {
			if (mConnected && mIsDisConnected) {
				connectStateTextView
						.setText(com.zalvilix.app360_2.R.string.blood_ble_connect_state_disconnected);
				// Reaching here requires mConnected, and the CONNECTED broadcast sets it just
				// before drawing the ED state, which tags the image. So getTag is not null here.
				if (deviceStateImage.getTag().equals(BLOOD_BLE_CONNECT_STATE)) {
					if (!mIsResult) {
						bloodbleConnectingState(deviceStateTextView,
								deviceStateImage, true);
					}
				}
			} else {
				connectStateTextView
						.setText(com.zalvilix.app360_2.R.string.blood_ble_connect_state_no_found_device);
				bloodbleConnectingState(deviceStateTextView, deviceStateImage,
						true);
			}
		}
	}

	// 测血糖时的状态
	private void bloodbleConnectingState(TextView deviceStateTextView,
			ImageView deviceStateImage, boolean isConnecting) {
		// true draws the "device opened" text and device picture; false draws the "please test"
		// prompt and the waiting picture, and tags the image for updateConnectState.
		if (isConnecting) {
			deviceStateTextView
					.setText(com.zalvilix.app360_2.R.string.blood_ble_device_opened); // 我的血糖仪
			deviceStateImage.setVisibility(View.VISIBLE);
			deviceStateImage
					.setBackgroundResource(com.zalvilix.app360_2.R.drawable.blood_ble_connect_device); // 设备图片
		} else {
			deviceStateTextView
					.setText(com.zalvilix.app360_2.R.string.blood_ble_device_check_blood); // 请测血糖
			deviceStateImage.setVisibility(View.VISIBLE);
			deviceStateImage
					.setBackgroundResource(com.zalvilix.app360_2.R.drawable.blood_ble_device_connected); // 等待检测血糖状态的图片
			deviceStateImage.setTag(BLOOD_BLE_CONNECT_STATE);
		}
	}

	// 扫描ble 开关
	private void scanLeDevice(final boolean enable) {
		// The adapter is switched on directly if it is off, and scanning starts once it is on.
		if (!mBluetoothAdapter.isEnabled()) {
			// enable() only starts switching the adapter on, so the method returns here.
			// mBluetoothStateReceiver calls scanLeDevice(true) again once STATE_ON arrives. With
			// enable false, execution falls through to stopLeScan.
			mBluetoothAdapter.enable();
			if (enable) {
				if (!mStateReceiverRegistered) {
					registerReceiver(mBluetoothStateReceiver, new IntentFilter(
							BluetoothAdapter.ACTION_STATE_CHANGED));
					mStateReceiverRegistered = true;
				}
				return;
			}
		}
		if (enable) {
			// Scan timeout: after SCAN_PERIOD it stops scanning and reports failure, but only if
			// no connection has been made.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!mConnected) {
						mScanning = false;
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
						updateConnectState(CONNECT_STATE_FAIL);
					}
				}
			}, SCAN_PERIOD);
			// Set before startLeScan so the first matching callback passes the mScanning check in
			// onLeScan.
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * Prevents mBluetoothStateReceiver from being registered twice or unregistered when not
	 * registered.
	 */
	private boolean mStateReceiverRegistered = false;

	private final BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Intermediate states such as turning on are ignored, and the receiver stays
			// registered until STATE_ON.
			if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
					BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
				unregisterReceiver(this);
				mStateReceiverRegistered = false;
				scanLeDevice(true);
			}
		}
	};

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// Devices that advertise no name cannot be matched against the prefixes and are
			// skipped.
			if (device == null || device.getName() == null)
				return;
			if (device.getName().startsWith(DEVICE_NAME_A)) {
				DEVICE_NAME = DEVICE_NAME_A;
				// Only the first matching result while scanning binds the service. Callbacks that
				// arrive after mScanning is cleared are ignored.
				if (mScanning) {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					mScanning = false;
					mDeviceAddress = device.getAddress();
					Intent gattServiceIntent = new Intent(
							BloodTestBleActivity.this,
							BluetoothLeService.class);
					// BIND_AUTO_CREATE starts the service if needed. The binder arrives in
					// mServiceConnection.onServiceConnected.
					bindService(gattServiceIntent, mServiceConnection,
							BIND_AUTO_CREATE);
				}
			} else if (device.getName().startsWith(DEVICE_NAME_B)) {
				DEVICE_NAME = DEVICE_NAME_B;
				if (mScanning) {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					mScanning = false;
					mDeviceAddress = device.getAddress();
					Intent gattServiceIntent = new Intent(
							BloodTestBleActivity.this,
							BluetoothLeService.class);
					bindService(gattServiceIntent, mServiceConnection,
							BIND_AUTO_CREATE);
				}
			}
		}
	};

	/**
	 * Address whose delayed connect is pending. It blocks scheduling a second connect for the same
	 * address until the runnable has run and cleared it.
	 */
	private String _connectingDeviceMac = "";
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder iBinder) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) iBinder)
					.getService();
			if (!mBluetoothLeService.initialize()) {
			}
			if (!_connectingDeviceMac.equals(mDeviceAddress)) {
				_connectingDeviceMac = mDeviceAddress;
				// ServiceConnection callbacks run on the main thread, so this handler posts the
				// connect there.
				Handler  handler = new Handler(); 
				// Waits 600 ms, then connects and starts the 5-second watchdog in connectTimer.
				handler.postDelayed(new Runnable() {
				    public void run() {
				    	_connectingDeviceMac = "";
						if (mBluetoothLeService == null) {
							return;
						}
						mBluetoothLeService.connect(mDeviceAddress);
						connectTimer();
				        }                              
				}, 600);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Nulling the field makes onResume, disconnect() and the watchdog skip calls on the
			// lost service.
			mBluetoothLeService = null;
		}
	};

	/**
	 * Watchdog that disconnects and rescans if the connection has not been made. It is cancelled
	 * by the CONNECTED broadcast and replaced each time connectTimer() runs.
	 */
	private Timer connectTimer = null;
	private TimerTask connectTask = null;
	
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Cancels the watchdog first so it cannot disconnect the link that was just made.
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				if (connectTask != null) {
					Log.i(TAG, "取消A");
					connectTask.cancel();
					connectTask = null;
				}
				if (connectTimer != null) {
					Log.i(TAG, "取消B");
					connectTimer.cancel();
					connectTimer = null;
				}
				mConnected = true;
				updateConnectState(CONNECT_STATE_ED);
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				mIsDisConnected = true;
				updateConnectState(CONNECT_STATE_FAIL);
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				// Show all the supported services and characteristics on the
				// user interface.
				displayGattServices(mBluetoothLeService
						.getSupportedGattServices());
			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				// Each list entry is parsed as hexadecimal text of one byte. The list length tells
				// a reading packet from a serial number packet.
				displayData(intent
						.getStringArrayListExtra("com.example.bluetooth.le.EXTRA_DATA"));
			}
		}
	};

	/**
	 * Covers the four actions handled by mGattUpdateReceiver.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}

	/**
	 * Decodes a packet into blood_sugar according to DEVICE_NAME, shows the result or an
	 * out-of-range message, and saves values that are in range. Device A packets need at least 14
	 * entries.
	 */
	@SuppressLint("DefaultLocale")
	private void displayData(ArrayList<String> extraData) {
		if (extraData != null && extraData.size() > 0) {
			// 血糖值
			double blood_sugar = 0.0d;
			if (DEVICE_NAME.equals(DEVICE_NAME_A)) {
				// m x 10^-(16-ex) x 1000
				String test = extraData.get(13).charAt(1) + extraData.get(12);
				int m = Integer.parseInt(test, 16);
				test = String.valueOf(extraData.get(13).charAt(0));
				int ex = Integer.parseInt(test, 16);
				blood_sugar = m * Math.pow(10, -(16 - ex)) * 1000;
			} else if (DEVICE_NAME.equals(DEVICE_NAME_B)) {
				if (extraData.size() == 15) {
					// Device B: entries 12 and 13 form four hex digits. The top nibble is the
					// exponent and the rest is the mantissa. Example: "F046" gives E = "1111" = 15
					// and m = 0x046 = 70, so 70 / 10^1 = 7.0. toBinaryString drops leading zeros,
					// so the first four bits are that nibble only when the leading hex digit is
					// 8–F.
					String hex = extraData.get(12) + extraData.get(13);
					String binString = Integer
							.toBinaryString(Integer.parseInt(hex, 16));
					String Mhex = hex.substring(1);
					String E = binString.substring(0, 4);
					int m = Integer.parseInt(Mhex, 16);
					int e = Integer.parseInt(E, 2);
					blood_sugar = m / Math.pow(10, 16 - e);
				} else {
					// A 14-entry packet from device B is the serial number, not a reading, so it
					// returns before any range check or save. Each such packet replaces
					// mDeviceNum.
					if (extraData.size() == 14) {
						TextView deviceNum = (TextView)findViewById(com.zalvilix.app360_2.R.id.blood_ble_connect_num_textview);
						mDeviceNum = "";
						for (int i = 0; i < extraData.size(); i++) {
							mDeviceNum += extraData.get(i); // 保存序列号
						}
						
						// The listener is notified only when a serial number was actually built
						// and a listener is set.
						if (!StringUtilBase.stringIsEmpty(mDeviceNum)
								&& mDeviceInfoFinishListener != null) {
							mDeviceInfoFinishListener.getDeviceInfoFinish(true);
						}
						deviceNum.setText(mDeviceNum);
						return;
					} else {
						// Any other packet size shows an error toast and leaves the display and
						// storage untouched.
						UIHelper.showToast(BloodTestBleActivity.this,
								"数据传输有误！", Gravity.BOTTOM);
						return;
					}
				}
			}

			// 显示xx.x 不可比最小值小，不可比最大值。
			LinearLayout bloodValueLayout = (LinearLayout) findViewById(com.zalvilix.app360_2.R.id.blood_ble_check_value_layout);
			ImageView deviceStateImage = (ImageView) findViewById(com.zalvilix.app360_2.R.id.blood_ble_check_state_image);
			TextView checkResultStateTV = (TextView) findViewById(com.zalvilix.app360_2.R.id.blood_ble_device_state_textview);

			// Out-of-range values, including the 0.0 left when no decode branch ran, still enable
			// the finish button but are not saved.
			if (blood_sugar < BLOOD_MIN_VALUE) {
				updateBloodCheckState(bloodValueLayout, deviceStateImage, true);
				checkResultStateTV.setText(com.zalvilix.app360_2.R.string.blood_ble_blood_min_value);
				bloodCheckFinish();
			} else if (blood_sugar > BLOOD_MAX_VALUE) {
				updateBloodCheckState(bloodValueLayout, deviceStateImage, true);
				checkResultStateTV.setText(com.zalvilix.app360_2.R.string.blood_ble_blood_max_value);
				bloodCheckFinish();
			} else {
				String blood_value = "";
				if (DEVICE_NAME.equals(DEVICE_NAME_A)) {
					// Device A subtracts 0.04 before rounding to one decimal. Example: 7.06
					// becomes 7.02 and shows "7.0" instead of "7.1".
					blood_value = String.format("%.1f", blood_sugar - 0.04);
				} else if (DEVICE_NAME.equals(DEVICE_NAME_B)) {
					blood_value = String.format("%.1f", blood_sugar);
				}

				mIsResult = true;
				updateBloodCheckState(bloodValueLayout, deviceStateImage, false);
				TextView checkResult = (TextView) findViewById(com.zalvilix.app360_2.R.id.blood_ble_blood_value_textview);
				checkResult.setText(blood_value);
				checkResultStateTV.setText(com.zalvilix.app360_2.R.string.blood_ble_blood_check_result);
			 
				// The formatted string is what gets parsed and stored, so the saved value matches
				// the one-decimal value on screen.
				new SaveDataThread(blood_value).start();
				
				bloodCheckFinish();
			}
		}
	}

	/**
	 * Turns the finish button active, which until now had no listener here.
	 */
	private void bloodCheckFinish() {
		Button bloodCheckFinishBtn = (Button) findViewById(com.zalvilix.app360_2.R.id.blood_ble_blood_check_finish_btn);
		bloodCheckFinishBtn.setClickable(true);
		bloodCheckFinishBtn
				.setBackgroundResource(com.zalvilix.app360_2.R.drawable.btn_green_selector);
		bloodCheckFinishBtn.setOnClickListener(bloodCheckFinishClickListener);
	}

	private View.OnClickListener bloodCheckFinishClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent checkFinishIntent = new Intent(BloodTestBleActivity.this,
					BloodTestBleFirstActivity.class);
			// Reports isFinish=true with RESULT_OK to the caller before closing.
			checkFinishIntent.putExtra("isFinish", true);
			setResult(RESULT_OK, checkFinishIntent);
			finishActivityAnim(R.anim.lib_push_left_right_in,
					R.anim.lib_push_left_right_out);
		}
	};
	
	/**
	 * Builds the MyBlood record and inserts it off the UI thread, then either uploads it or posts
	 * the save-success message.
	 */
	private class SaveDataThread extends Thread {
		
		private String mBloodValue;
		
		public SaveDataThread(String bloodValue) {
			mBloodValue = bloodValue;
		}
		
		@Override
		public void run() {
			MyBlood _myrecorder = new MyBlood();
			_myrecorder.code = 0;
			_myrecorder.time = Calendar.getInstance().getTimeInMillis();
			_myrecorder.type = mCheckType;
			_myrecorder.value = UtilityBase.parseDouble(mBloodValue);
			_myrecorder.state = mCheckState;
			_myrecorder.uid = LoginUtil.getLoginUid(BloodTestBleActivity.this);
			_myrecorder.temperature = 23.0;
			_myrecorder.updateState = 10;

			_myrecorder.dateStr = DateUtilBase.stringFromDate(new Date(),
					"yyyy-MM-dd");
			// timeFlag is the key that RequestComplete reads back from the server response to mark
			// this row as updated.
			_myrecorder.timeFlag = System.currentTimeMillis();

			MyBlood.insertMyBloodRecorder(BloodTestBleActivity.this,
					_myrecorder);
			// 已登录且有网络时上传
			if (LoginUtil.checkIsLogin(BloodTestBleActivity.this)
					&& Reachability.checkNetwork(BloodTestBleActivity.this)) {
				// The dialog is hidden by mHandler once RequestComplete or RequestError posts its
				// message. The key passed here must equal REQUEST_BLOOD_DATA.
				showProgressDialog(true);
				WebApi.postUpdateSimpleData(_myrecorder,
						BloodTestBleActivity.this,
						"request_blood_data");
			} else {
				// When offline or logged out, the record stays local only and the success toast is
				// posted to the main thread.
				mHandler.obtainMessage(MSG_SAVE_SUCCESS).sendToTarget();
			}
		}
	}
	
	/**
	 * true hides the value and shows the failure picture; false shows the value layout and hides
	 * the picture.
	 */
	private void updateBloodCheckState(LinearLayout bloodValueLayout, ImageView deviceStateImage, boolean isUpdateImage) {
		if (isUpdateImage) {
			bloodValueLayout.setVisibility(View.GONE);
			deviceStateImage.setVisibility(View.VISIBLE);
			deviceStateImage
					.setBackgroundResource(com.zalvilix.app360_2.R.drawable.blood_ble_check_fail); // 检测失败图片
		} else {
			bloodValueLayout.setVisibility(View.VISIBLE);
			deviceStateImage.setVisibility(View.GONE);
		}
	}

	/**
	 * On the blood-test service it enables notifications on the reading characteristic, so
	 * readings arrive as DATA_AVAILABLE. On the device service it reads the info characteristic,
	 * whose reply is the 14-entry serial packet. Each inner loop stops at the first matching
	 * characteristic.
	 */
	private void displayGattServices(List<BluetoothGattService> gattServices) {
		if (gattServices == null)
			return;
		BluetoothGattService gattService = null;
		for (int i = 0; i < gattServices.size(); i++) {
			gattService = gattServices.get(i);
			String uuid = gattService.getUuid().toString();
			BluetoothGattCharacteristic characteristic = null;
			List<BluetoothGattCharacteristic> gattCharacteristics = null;
			if (uuid.equals(SampleGattAttributes.SERVICES_BLOOD_TEST)) {
				gattCharacteristics = gattService.getCharacteristics();
				for (int j = 0; j < gattCharacteristics.size(); j++) {
					characteristic = gattCharacteristics.get(j);
					String charUuid = characteristic.getUuid().toString();
					LogUtilBase.LogD(TAG, "blood:" + charUuid.toString());
					if (characteristic.getUuid().toString()
							.equals(SampleGattAttributes.UUID_BLOOD_TEST)) {
						if (characteristic != null) {
							mBluetoothLeService.setCharacteristicNotification(
									characteristic, true);
						}
						break;
					}
				}
			} else if (uuid.equals(SampleGattAttributes.SERVICES_DEVICE)) {
				gattCharacteristics = gattService.getCharacteristics();
				for (int j = 0; j < gattCharacteristics.size(); j++) {
					characteristic = gattCharacteristics.get(j);
					if (characteristic.getUuid().toString()
							.equals(SampleGattAttributes.UUID_DEVICE_INFO)) {// 如果是设备信息-命令/系列号
						mBluetoothLeService.readCharacteristic(characteristic);
						break;
					}
				}
			}
		}
	}

	private static final int MSG_UPDATE_SUCCESS = 100;
	private static final int MSG_UPDATE_FAIL = 101;
	private static final int MSG_SAVE_SUCCESS = 102;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_SUCCESS:
				UIHelper.showToast(BloodTestBleActivity.this,
						com.zalvilix.app360_2.R.string.app_update_data_success, Gravity.BOTTOM);
				hideProgressDialog(false, false);
				break;
			case MSG_UPDATE_FAIL:
				UIHelper.showToast(BloodTestBleActivity.this,
						com.zalvilix.app360_2.R.string.app_update_data_fail, Gravity.BOTTOM);
				hideProgressDialog(false, false);
				break;
			case MSG_SAVE_SUCCESS:
				UIHelper.showToast(BloodTestBleActivity.this,
						com.zalvilix.app360_2.R.string.save_success, Gravity.BOTTOM);
				hideProgressDialog(false, false);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void RequestComplete(Object object, Object data) {
		// object is the request key passed to WebApi; other keys are ignored.
		if (object.equals(REQUEST_BLOOD_DATA)) {
			// 后台返回数据
			JsonResult jresutl = (JsonResult) data;
			Message sms = new Message();
			// The row is marked updated only on a success code with a readable timeFlag. Any
			// exception while casting or reading leaves update false and shows the failure toast.
			if (jresutl != null && jresutl.code == JsonResult.CODE_SUCCESS) {
				boolean update = false;
				try {
					JSONObject json = (JSONObject) jresutl.data;
					long timeFlag = json.getLong("timeFlag");
					update = MyBlood.updateMyBloodSimpleUpdateState(this,
							timeFlag);
				} catch (Exception ex) {
				}

				if (update) {
					sms.what = MSG_UPDATE_SUCCESS;
				} else {
					sms.what = MSG_UPDATE_FAIL;
				}
			} else {
				sms.what = MSG_UPDATE_FAIL;
			}
			mHandler.sendMessage(sms);
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		if (object.equals(REQUEST_BLOOD_DATA)) {
			// 后台返回数据
			mHandler.obtainMessage(MSG_UPDATE_FAIL).sendToTarget();
		}
	}

	private final static String REQUEST_BLOOD_DATA = "request_blood_data";

	@Override
	public void onTopbarLeftButtonSelected() {
		// Disconnects before the animated finish; onDestroy later also disconnects and unbinds.
		disconnect();
		finishActivityAnim(R.anim.lib_push_left_right_in,
				R.anim.lib_push_left_right_out);
	}

	/**
	 * Exceptions from the service are printed and swallowed so that closing still proceeds.
	 */
	private void disconnect() {
		try {
			if (mBluetoothLeService != null) {
				mBluetoothLeService.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		disconnect();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void setDeviceInfoFinishListener(
			DeviceInfoFinishListener finishListener) {
		mDeviceInfoFinishListener = finishListener;
	}

	/**
	 * Callback fired from displayData once a device serial number has been assembled.
	 */
	public interface DeviceInfoFinishListener {
		public void getDeviceInfoFinish(boolean isComplete);
	}
	
	/**
	 * Replaces any earlier watchdog and schedules a new one for 5000 ms. If the CONNECTED
	 * broadcast has not cancelled it by then, it disconnects and, 1 s later, restarts the LE scan
	 * with mScanning set, so the next matching result binds and connects again.
	 */
	private void connectTimer(){
		if(connectTask != null){
			connectTask.cancel();			
			connectTask = null;
		}
		if(connectTimer != null){
			connectTimer.cancel();
			connectTimer = null;
		}
		connectTimer = new Timer();
		connectTask = new TimerTask(){
			public void run() {
				if(mBluetoothLeService!=null){
					mBluetoothLeService.disconnect();
					//延时1秒 继续扫描
					Handler  handler = new Handler(Looper.getMainLooper()); 
					handler.postDelayed(new Runnable() {
					    public void run() {
					        mScanning = true;
					        mBluetoothAdapter.startLeScan(mLeScanCallback);
					        }                              
					}, 1000);
				}
		    }
		};   
		connectTimer.schedule(connectTask, 5000);
	}
}
