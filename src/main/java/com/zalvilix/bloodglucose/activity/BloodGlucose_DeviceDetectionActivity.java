/*
 * Shows one blood glucose meter while a Bluetooth scan runs, waits for a reading from it, and
 * sends that reading on to a result screen. onCreate reads the test type, state, MAC address and
 * display details from the launching intent. onResume then starts the scan and, when the MAC maps
 * to a BleDevice, attaches a connection callback and a reading callback picked from the device's
 * broadcast name. onPause detaches these listeners and every onResume attaches new ones; child
 * screens return codes 101, 102 or 103, which are passed up before this screen closes, and losing
 * the device closes it with 103.
 */
package com.zalvilix.bloodglucose.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilix.app360_2.R;
import com.zalvilix.bloodglucose.util.BloodGlucose_DataUtil;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zendelor.module.HealthDataConst;
import com.evnemex.comm.mylibrary.BleDevice;
import com.evnemex.comm.mylibrary.BleDeviceManager;
import com.evnemex.comm.mylibrary.ENDeviceConst;
import com.evnemex.comm.mylibrary.NativeDevice.BleNativeEnuoGlucoseDevice;
import com.evnemex.comm.mylibrary.NativeDevice.BleNativeHMDGlucoseDevice;
import com.evnemex.comm.mylibrary.NativeDevice.GlucoseData;

import java.util.ArrayList;

/**
 * 检测设备的Activity
 */
public class BloodGlucose_DeviceDetectionActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title;
	private ImageView iv_device;
	private Button btn_device_more;
	private String TAG = "blood_device_detection";
	private BleDevice device;
	/**
	 * Static, so it is shared by every instance; onCreate overwrites it from the intent,
	 * finishActivity clears it to null, and while it is null startInitBLE only scans and never
	 * looks up a device.
	 */
	public static String deviceMacAddress;
	/**
	 * Set by init, first from the intent and again once the device name is matched; sent as
	 * dataType to the normal result screen only.
	 */
	private int mDevice_type;
	/**
	 * Starts as the intent value but is replaced by device.getDeviceName() once the device is
	 * found, and that value is what the normal result screen receives.
	 */
	private String mDeviceName;// 设备的蓝牙广播名字

	/**
	 * Defaults to 1 when the extra is missing; sent as type only on the normal-range path, since
	 * the abnormal screen gets type 11 or 12 instead.
	 */
	private int mTestType;// 检测类型
	/**
	 * Defaults to 1 and is sent unchanged as state to the normal result screen.
	 */
	private int mTestState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bloodglucose_device_detection);
		// The keep-screen-on flag is also re-added in onResume and cleared in onPause, so it only
		// holds while this screen is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_device = (ImageView) findViewById(R.id.iv_device);
		btn_device_more = (Button) findViewById(R.id.btn_device_more);

		findViewById(R.id.btn_back).setOnClickListener(this);
		btn_device_more.setOnClickListener(this);

		mTestType = getIntent().getIntExtra("type", 1);
		mTestState = getIntent().getIntExtra("state", 1);

		deviceMacAddress = getIntent().getStringExtra("deviceMacAddress");
		mDeviceName = getIntent().getStringExtra("deviceName");// 设备蓝牙广播名称

		// Falls back to EnuoDeviceDataTypeAike when the launching intent has no deviceType.
		int deviceType = getIntent().getIntExtra("deviceType", HealthDataConst.EnuoDeviceDataTypeAike);
		String displayName = getIntent().getStringExtra("deviceDisplayName");
		init(deviceType, displayName);
		Log.i(TAG, "onCreate");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.setResult(101);
			finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
			break;
		case R.id.btn_device_more:// 选择设备
			Intent intent = new Intent(this, BloodGlucose_DeviceChooseActivity.class);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes with 101, but the method still returns super.onKeyDown, so the default
		// back handling runs as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(101);
			finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		startInitBLE();
	}

	@Override
	public void onPause() {
		super.onPause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Listeners are cleared here so scan results and readings stop reaching this screen while
		// it is paused; startInitBLE installs new ones on resume.
		BleDeviceManager.get(this).setDiscoverListener(null);
		BleDeviceManager.get(this).setUpdateDeviceListCallback(null);

		if (device != null) {
			device.setDeviceCallback(null);
			device.setNativeDeviceCallback(null);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "on destory");
		BleDeviceManager.get(this).setDiscoverListener(null);
		BleDeviceManager.get(this).setUpdateDeviceListCallback(null);
	}

	/*
	 * 将子界面返回的结果码 101、102、103 传回并关闭界面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "onactivity_result");
		// Any other result code, including a plain cancel, leaves this screen open, and onResume
		// then restarts the scan.
		if (resultCode == 101) {
			this.setResult(101);
			finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
		} else if (resultCode == 102) {
			this.setResult(102);
			finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
		} else if (resultCode == 103) {
			this.setResult(103);
			finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
		}
	}

	/*
	 * 初始化控件
	 */
	private void init(int deviceType, String displayName) {
		mDevice_type = deviceType;
		// Only types 4 and 5 change the image and title; any other value keeps the layout's
		// defaults.
		if (deviceType == 4) {
			iv_device.setImageResource(R.drawable.haoqingsong);
			tv_title.setText(displayName);
		} else if (deviceType == 5) {
			iv_device.setImageResource(R.drawable.yiyou);
			tv_title.setText(displayName);
		}
	}

	/*
	 * 搜索设备
	 */
	private void startInitBLE() {
		// 设置搜索的设备类型
		BleDeviceManager.get(this).setSearchedDeviceType(ENDeviceConst.SEARCH_TYPE_BLOOD_GLUCOSE);
		// 开启蓝牙扫描
		BleDeviceManager.get(this).enableBleScan();
		// 开启保存搜索到的设备
		BleDeviceManager.get(this).setIsStartUpdateDevices(true);

		// 监听正在搜索的设备
		BleDeviceManager.get(this).setUpdateDeviceListCallback(new BleDeviceManager.UpdateDeviceListCallback() {
			@Override
			public void onUpdateDeviceList(ArrayList<BleDevice> list) {
				// A null or empty list closes the screen with 103, two or more devices show the
				// chooser button, and exactly one hides it.
				if (list != null) {
					if (list.size() > 1) {// 搜索到两个设备及以上时，显示更多
						Log.i(TAG, "list.size() = " + list.size());
						btn_device_more.setVisibility(View.VISIBLE);
					} else if (list.size() == 0) {// 没有搜索到设备
						finishActivity();// 没有则关闭页面

					} else if (list.size() == 1) {// 只显示一个设备时，隐藏更多
						btn_device_more.setVisibility(View.GONE);
					}
				} else {
					finishActivity();// 没找到设备则关闭界面
				}
			}
		});

		// Without a MAC address no callbacks are attached to a device, so only the scan-list
		// callback can end this screen.
		if (deviceMacAddress != null) {
			Log.i(TAG, "deviceMacAddress=" + deviceMacAddress);
			device = BleDeviceManager.get(this).getDevice(deviceMacAddress);// 通过蓝牙地址获取设备对象

			if (device != null) {

				// 监听连接的设备
				device.setDeviceCallback(new BleDevice.BleDeviceCallback() {
					@Override
					public void onConnect(BleDevice device) {
					}

					@Override
					public void onDisconnect(BleDevice device) {
						Log.i(TAG, "device ondisconnect");
						finishActivity();
					}

					@Override
					public void onConnectError(BleDevice device, String errMessage) {
						finishActivity();
					}

					@Override
					public void onGetServices(BleDevice device) {
					}
				});

				// The name decides the reading callback: prefixes BLE- or ENUO get the first one,
				// Glucose the second, and any other name gets none, so no reading is ever
				// forwarded.
				mDeviceName = device.getDeviceName();
				Log.i(TAG, "deviceName= " + mDeviceName);
				// 判断如果是爱壳的设备
				if (mDeviceName.startsWith("BLE-") || mDeviceName.startsWith("ENUO")) {
					// 设置设备类型、设备名称
					init(HealthDataConst.EnuoDeviceDataTypeAike, device.getDeviceDisplayName());
					device.setNativeDeviceCallback(new BleNativeEnuoGlucoseDevice.BleNativeEnuoGlucoseDeviceCallback() {
						@Override
						public void onResult(BleDevice device, GlucoseData data) {
							Log.i(TAG, "flag value:" + data.getFlagValue());
							// Readings with a flag value of 0x1000 or more only show a toast and
							// are not forwarded; the rest are converted by getXueTangData before
							// routing.
							if (data.getFlagValue() >= 0x1000) {
								UIHelper.showToast(BloodGlucose_DeviceDetectionActivity.this, "接收到血酮数据,该页面只能处理血糖数据", Gravity.BOTTOM);
							} else {
								double tempDouble = BloodGlucose_DataUtil.getXueTangData(data.getGlucose());
								resultForIntent(tempDouble);
							}
						}
					});

				}
				// 判断如果是名称以 Glucose 开头的设备
				else if (mDeviceName.startsWith("Glucose")) {
					// 设置设备类型、设备名称
					init(HealthDataConst.EnuoDeviceDataTypeHoumeide, device.getDeviceDisplayName());
					// This callback already receives a double, so it is routed without conversion
					// or a flag check.
					device.setNativeDeviceCallback(new BleNativeHMDGlucoseDevice.BleNativeHMDGlucoseDeviceCallback() {
						@Override
						public void onResult(BleDevice device, double d) {
							resultForIntent(d);
						}

						@Override
						public void onSerialNumber(BleDevice device, String SerialNumber) {
						}
					});
				}
			}
		}
	}

	/*
	 * 根据得到的血糖数据跳转到不同的页面
	 */
	private void resultForIntent(double tempDouble) {
		// 结果小于1.1
		if (tempDouble < 1.1) {
			// Exact bounds count as normal: 1.1 or 33.3 go to the normal screen, while 1.0 gives
			// type 11 and 33.4 gives type 12.
			Intent in = new Intent(BloodGlucose_DeviceDetectionActivity.this, BloodGlucose_AbnormalResultActivity.class);
			in.putExtra("type", 11);
			startActivityForResult(in, 0);
		} else if (tempDouble > 33.3) {// 结果大于33.3
			Intent in = new Intent(BloodGlucose_DeviceDetectionActivity.this, BloodGlucose_AbnormalResultActivity.class);
			in.putExtra("type", 12);
			startActivityForResult(in, 0);
		} else {
			// Only this normal-range path passes the value and the test, device and data-type
			// extras; the abnormal screen gets its type alone.
			Intent in = new Intent(BloodGlucose_DeviceDetectionActivity.this, BloodGlucose_NormalResultActivity.class);
			in.putExtra("code", 0);
			in.putExtra("type", mTestType);// 检测类型
			in.putExtra("state", mTestState);
			in.putExtra("tempDouble", tempDouble);
			in.putExtra("deviceName", mDeviceName);// 蓝牙广播名称
			in.putExtra("dataType", mDevice_type);
			startActivityForResult(in, 0);
		}
	}

	/*
	 * 关闭界面，清除信息
	 */
	private void finishActivity() {
		Log.i(TAG, "finishActivity");
		// Clearing the static address stops a later startInitBLE in this class from reusing a
		// device that was lost.
		deviceMacAddress = null;
		btn_device_more.setVisibility(View.GONE);
		Toast.makeText(BloodGlucose_DeviceDetectionActivity.this, getString(R.string.device_disconnect), Toast.LENGTH_SHORT).show();
		// 103 is the same code that onActivityResult passes up when a child screen returns it, so
		// the caller cannot tell the two cases apart.
		BloodGlucose_DeviceDetectionActivity.this.setResult(103);
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
}
