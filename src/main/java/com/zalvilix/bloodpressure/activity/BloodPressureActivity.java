/*
 * Runs a blood-pressure reading screen with two modes: device mode, which scans for a BLE
 * blood-pressure monitor, connects it and opens BloodPressure_DeviceDetectionActivity, and manual
 * mode, where the user types systolic, diastolic and heart-rate values with a date and time. The
 * text of tv_cancel doubles as the mode flag: it equals the bloodGlucose_cancel string only in
 * manual mode, and onClick and showBLEConnedResult both test it. onResume registers the scan,
 * discover and Bluetooth status callbacks through startInitBLE and starts a 15-second timeout, and
 * onPause removes them again. BLE_conn_state holds a status code from 1 to 5 that
 * getBLEStateString turns into the text of tv_device_describe. Manual readings are range-checked,
 * checked against an existing record near the same time, stored locally and then posted to the
 * server.
 */
package com.zalvilix.bloodpressure.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilix.app360.IndexActivity;
import com.zalvilix.app360.utils.Const;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.SdLocal;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.bloodpressure.history.BloodPressureHistoryListActivity;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.ui.wheel.WheelView;
import com.zalvilix.lib.utils.DateType;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.MyDialog;
import com.zendelor.module.HealthDataConst;
import com.zendelor.module.HealthDataModule;
import com.zendelor.module.network.BaseNetWorkModule;
import com.zendelor.module.network.DataNetWorkModule;
import com.evnemex.comm.mylibrary.BleDevice;
import com.evnemex.comm.mylibrary.BleDeviceManager;
import com.evnemex.comm.mylibrary.ENDeviceConst;

import enuo.device.model.BloodPressure;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import lib.nurse.share.utils.ShareLib;

/**
 * 血压检测界面对应的类
 */
public class BloodPressureActivity extends BaseActivity implements View.OnClickListener,
		TextWatcher, TopBar.OnTopbarLeftButtonListener, TopBar.OnTopbarRightTextViewListener {
	/**
	 * Log tag for this screen; the focus listeners in onCreate log with the same string written as
	 * a literal.
	 */
	public static final String TAG = "BLE_BP_ACTIVITY";// 血压检测

	private TextView tv_device;//文字“设备”
	private TextView tv_input;//文字“手动输入”
	private LinearLayout ll_time_calendar;//日历按钮
	private TextView tv_calendar;//日历按钮上的文字
	private ImageView iv_drop_calendar;//日历按钮下拉的三角形
	private LinearLayout ll_time_clock;//时间按钮
	private TextView tv_clock;//时间按钮上的文字
	private ImageView iv_drop_clock;//时间按钮下拉的三角形
	private TextView tv_cancel;//暂时取消
	private ImageView iv_more;//更多型号
	private TextView tv_help;//帮助文字，包括下划线

	private LinearLayout ll_device;//设备检测的布局
	private EditText et_input_systolic;//手动输入高压
	private EditText et_input_diastolic;//手动输入低压
	private EditText et_input_heart;//手动输入脉搏

	private ProgressBar pb_device;//搜索设备的进度条
	private TextView tv_device_describe;//描述蓝牙的连接状态    已连接/断开关闭/搜索设备
	
	private LinearLayout ll_input;//手动输入血压的布局
	
	private TopBar mTopBar = null;// 标题栏
	/**
	 * Date and time shown in device mode, fixed to the moment onCreate ran and never changed
	 * afterwards.
	 */
	private String dv_calendar;
	private String dv_time;
	/**
	 * Date and time for manual entry, starting equal to the device values; only the picker
	 * listeners change them, and only when the chosen moment is not in the future.
	 */
	private String input_calendar;
	private String input_time;

	/**
	 * Runs the delayed display of an already connected device scheduled in startInitBLE; cancelled
	 * in onDestroy.
	 */
	private Timer timer;
	
	/**
	 * Message code the 15-second timeout thread sends to handler when no device was found.
	 */
	public final int MSG_BLE_CONN_NO_DEVICE = 102;
	private String deviceName;
	private String deviceMacAddress;
	private String deviceDisplayName;
	/**
	 * Set when a device connects while manual mode is showing, so the detection screen is opened
	 * later by getDevice instead of at once.
	 */
	private boolean isBLE_Device_conned;
	public final int FLAG_MAIBOBO = 1;//脉搏波设备
	public final int FLAG_PANGAO = 2;
	/**
	 * Status codes as mapped by getBLEStateString: 1 connecting or searching, 2 connected, 3
	 * Bluetooth closed, 4 no device detected, 5 Bluetooth starting.
	 */
	private int BLE_conn_state = 1;//蓝牙连接状态，默认为1（连接中）
	
	/*
	 * 当蓝牙状态改变后发送消息，更新UI
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The timeout thread may not touch views, so it posts here; this Handler is built
			// during activity construction and so runs handleMessage on the main thread.
			switch (msg.what) {
			case MSG_BLE_CONN_NO_DEVICE:
				getBLEStateString(BLE_conn_state);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bloodpressure);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 设定屏幕一直亮着
		mTopBar = (TopBar) super.findViewById(R.id.TopBar);
		mTopBar.setTopbarTitle("血压检测");
		// The right-hand text opens the history list, but only when no blood-pressure device is
		// connected.
		mTopBar.setRightTextView("历史");
		mTopBar.setLeftButton(R.drawable.back_icon);
		mTopBar.setOnTopbarLeftButtonListener(this);
		mTopBar.setOnTopbarRightTextViewListener(this);

		tv_device = (TextView) findViewById(R.id.tv_device);
		tv_input = (TextView) findViewById(R.id.tv_input);
		ll_time_calendar = (LinearLayout) findViewById(R.id.ll_time_calendar);
		tv_calendar = (TextView) findViewById(R.id.tv_calendar);
		iv_drop_calendar = (ImageView) findViewById(R.id.iv_drop_calendar);
		ll_time_clock = (LinearLayout) findViewById(R.id.ll_time_clock);
		tv_clock = (TextView) findViewById(R.id.tv_clock);
		iv_drop_clock = (ImageView) findViewById(R.id.iv_drop_clock);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		tv_help = (TextView) findViewById(R.id.tv_help);

		ll_device = (LinearLayout) findViewById(R.id.ll_device);
		pb_device = (ProgressBar) findViewById(R.id.pb_device);
		tv_device_describe = (TextView) findViewById(R.id.tv_device_describe);
		ll_input = (LinearLayout) findViewById(R.id.ll_input);
		et_input_systolic = (EditText) findViewById(R.id.et_input_systolic);
		et_input_diastolic = (EditText) findViewById(R.id.et_input_diastolic);
		et_input_heart = (EditText) findViewById(R.id.et_input_heart);

		// 添加点击事件监听
		tv_device.setOnClickListener(this);
		tv_input.setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		ll_time_calendar.setOnClickListener(this);
		ll_time_clock.setOnClickListener(this);
		tv_help.setOnClickListener(this);
		// 收缩压失去焦点时判断范围是否符合
		et_input_systolic.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs only when the field loses focus and only warns: the value is kept and
				// saveBloodData repeats the range check. Empty or non-numeric text makes parseInt
				// throw, which is logged and otherwise ignored.
				if (!hasFocus) {
					String highBPData = et_input_systolic.getText()
							.toString();
					try {
						int value = Integer.parseInt(highBPData);
						if (value > 230 || value < 60) {
							UIHelper.showToast(BloodPressureActivity.this,
									"收缩压应为60-230之前的整数",
									Gravity.BOTTOM);
						}
					} catch (Exception e) {
						Log.i("BLE_BP_ACTIVITY", e.toString());
					}
				}
			}
		});
		// 舒张压失去焦点时判断范围是否符合
		et_input_diastolic.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Same pattern as the systolic field, with the 40 to 150 range that saveBloodData
				// also enforces.
				if (!hasFocus) {
					String lowBPData = et_input_diastolic.getText()
							.toString();
					try {
						int value = Integer.parseInt(lowBPData);
						if (value > 150 || value < 40) {
							UIHelper.showToast(BloodPressureActivity.this,
									"舒张压应为40-150之间的整数",
									Gravity.BOTTOM);
						}
					} catch (Exception e) {
						Log.i("BLE_BP_ACTIVITY", e.toString());
					}
				}
			}
		});
		// 心率输入框失去焦点时判断范围是否符合
		et_input_heart.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Same pattern again for heart rate, with the 40 to 220 range.
				if (!hasFocus) {
					String heartRate = et_input_heart.getText().toString();
					try {
						int value = Integer.parseInt(heartRate);
						if (value > 220 || value < 40) {
							UIHelper.showToast(BloodPressureActivity.this,
									"心率应为40-220之间的整数", Gravity.BOTTOM);
						}
					} catch (Exception e) {
						Log.i("BLE_BP_ACTIVITY", e.toString());
					}
				}
			}
		});
		// The "yyyy-MM-dd" and "HH:mm" formats must match the patterns the pickers and upLoadData
		// parse, since the shown text is parsed back later.
		dv_calendar = DateUtilBase.stringFromDate(
				new Date(System.currentTimeMillis()), "yyyy-MM-dd");
		input_calendar = dv_calendar;
		dv_time = DateUtilBase.stringFromDate(
				new Date(System.currentTimeMillis()), "HH:mm");
		input_time = dv_time;

		timer = new Timer();
		// Opens in device mode; isBLE_Device_conned is still false here, so no detection screen is
		// started.
		getDevice();
		// Only devices that pass canBle get the adapter check, which may switch Bluetooth on.
		if (UtilityBase.canBle(this)) {
			checkBle();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Called on every resume, so scanning and callbacks return after coming back from the
		// detection, help or history screen.
		startInitBLE();
		// Each resume starts a fresh 15-second timeout thread.
		setBLE_state_no_device();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@Override
	public void onPause() {
		super.onPause();

		// Scanning is stopped and the discover listener and status callback cleared while paused,
		// so discovery does not connect a device for a screen that is not visible. onResume
		// registers them again through startInitBLE.
		BleDeviceManager.get(null).disableBleScan();
		BleDeviceManager.get(BloodPressureActivity.this)
				.setDiscoverListener(null);
		BleDeviceManager.get(BloodPressureActivity.this)
				.setStatusCallback(null);
		// Matches the flag added in onResume, so the screen may dim while another screen is in
		// front.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer thread and drops a pending delayed display that would otherwise run
		// after the screen is gone.
		timer.cancel();
	}
	
	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	/**
	 * 开启的activity返回时调用
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 104 and 106 both start IndexActivity and close this screen; 105 does the
		// same after setting the static IndexActivity.isPrivateDcotor flag. Any other result code
		// leaves this screen open.
		super.onActivityResult(requestCode, resultCode, data);
		/*
		 * 开启返回后会直接finish
		 */
		if (resultCode == 104) {
			Intent intent = new Intent(this, IndexActivity.class);
			startActivity(intent);
			finish();
		} else if (resultCode == 105) {
			Intent intent = new Intent(this, IndexActivity.class);
			IndexActivity.isPrivateDcotor = true;
			startActivity(intent);
			finish();
		} else if (resultCode == 106) {
			Intent intent = new Intent(this, IndexActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onTopbarRightTextViewSelected() {// 点击血压检测界面的标题栏右侧按钮
		// With a blood-pressure device connected, the tap does nothing and gives no message.
		BleDevice device = BleDeviceManager.get(BloodPressureActivity.this)
				.getCurrentConnectedDeviceWithType(ENDeviceConst.SEARCH_TYPE_BLOOD_PRESSURE);
		if (device==null) {
			// 只有当前血压设备断开的情况下，才能点击历史并跳转
			BleDeviceManager.get(null).disableBleScan();
			Intent intentHistory = new Intent(BloodPressureActivity.this,BloodPressureHistoryListActivity.class);
			startActivity(intentHistory);
			overridePendingTransition(com.zalvilix.lib.R.anim.lib_push_left_right_in,
					com.zalvilix.lib.R.anim.lib_push_left_right_out);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_device:
			getDevice();
			break;
		case R.id.tv_input:
			getInput();
			break;
		case R.id.ll_time_calendar:// 点击日历
			showDatePicker();
			break;
		case R.id.ll_time_clock:// 点击时钟
			showTimePicker();
			break;
		case R.id.btn_cancel:// 点击取消
			// The button text tells the mode: in manual mode it saves, in device mode it leaves.
			if (tv_cancel.getText().toString().equals(getResources().getString(
					R.string.bloodGlucose_cancel))) {
				// 保存手动输入数据
				saveBloodData();
			} else {
				// 跳转到商城首页
				IndexActivity.isGoodShop = true;
				// Only the static flag is set before finishing; no activity is started here.
				finish();
			}
			break;
		case R.id.tv_help:
			// 跳转到帮助页
			Intent intent=new Intent(BloodPressureActivity.this, BloodPressure_DeviceHelpActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 配置蓝牙
	 */
	private void checkBle() {
		// getDefaultAdapter returns null when the hardware has no Bluetooth; enable() only
		// requests the change, and the adapter switches on asynchronously.
		final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "不支持蓝牙4.0", Toast.LENGTH_SHORT).show();
		} else {
			if (!mBluetoothAdapter.isEnabled()) {
				mBluetoothAdapter.enable();// 如果没开启，自动开启
			}
		}
	}

	/**
	 * 点击设备触发的方法
	 */
	private void getDevice() {
		// Device-mode styling: the device tab is highlighted and the input tab greyed.
		tv_device.setBackground(getResources().getDrawable(
				R.color.color_transparent));
		tv_input.setBackground(getResources().getDrawable(
				R.drawable.btn_grey_background));
		tv_device
				.setTextColor(getResources().getColor(R.color.color_red_59));
		tv_input.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.lib_color_black));

		tv_calendar.setTextColor(getResources().getColor(R.color.color_black_dialog));
		iv_drop_calendar.setVisibility(View.GONE);
		tv_clock.setTextColor(getResources().getColor(R.color.color_black_dialog));
		iv_drop_clock.setVisibility(View.GONE);
		// Changing this text takes the screen out of manual mode for the checks in onClick and
		// showBLEConnedResult.
		tv_cancel.setText(getResources().getString(R.string.bloodGlucose_device_good));
		iv_more.setVisibility(View.VISIBLE);
		tv_help.setVisibility(View.VISIBLE);
		tv_help.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 向TextView添加下划线
		// Shows the fixed device-mode time, while manual choices stay in input_calendar and
		// input_time and return when switching back.
		tv_calendar.setText(dv_calendar);
		tv_clock.setText(dv_time);

		ll_device.setVisibility(View.VISIBLE);
		ll_input.setVisibility(View.GONE);
		// The date and time rows cannot open pickers in device mode.
		ll_time_calendar.setClickable(false);
		ll_time_clock.setClickable(false);
		tv_help.setClickable(true);
		// 如果设备已经连接成功，重新启动显示结果界面
		if (isBLE_Device_conned) {
			// Cleared before showIntent, so a deferred connection opens the detection screen only
			// once.
			isBLE_Device_conned = false;
			showIntent(deviceName, deviceDisplayName, deviceMacAddress);
		}

	}

	/**
	 * 点击输入触发的方法
	 */
	private void getInput() {
		tv_device
				.setBackground(getResources().getDrawable(R.drawable.btn_grey_left_background));
		tv_input.setBackground(getResources().getDrawable(
				R.color.color_transparent));
		tv_device.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.lib_color_black));
		tv_input.setTextColor(getResources().getColor(R.color.color_red_59));

		tv_calendar.setTextColor(getResources().getColor(R.color.color_red_59));
		iv_drop_calendar.setVisibility(View.VISIBLE);
		tv_clock.setTextColor(getResources().getColor(R.color.color_red_59));
		iv_drop_clock.setVisibility(View.VISIBLE);
		// Entering manual mode: from now the cancel button saves, and new connections are deferred
		// through isBLE_Device_conned.
		tv_cancel.setText(getResources().getString(R.string.bloodGlucose_cancel));
		iv_more.setVisibility(View.GONE);
		tv_help.setVisibility(View.INVISIBLE);
		tv_calendar.setText(input_calendar);
		tv_clock.setText(input_time);

		ll_device.setVisibility(View.GONE);
		ll_input.setVisibility(View.VISIBLE);
		ll_time_calendar.setClickable(true);
		ll_time_clock.setClickable(true);
		tv_help.setClickable(false);
	}

	/**
	 * 监听器：确定按钮 响应
	 */
	private View.OnClickListener datePickerOnPositiveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			WheelView wv_year = (WheelView) v.findViewById(R.id.year);
			WheelView wv_month = (WheelView) v.findViewById(R.id.month);
			WheelView wv_day = (WheelView) v.findViewById(R.id.day);
			String parten = "00"; // 不足两位补0
			DecimalFormat decimal = new DecimalFormat(parten);
			// Year index 0 means 1900; month and day indexes are zero-based, so 1 is added and the
			// result padded to two digits, e.g. month index 2 becomes "03".
			final String text = wv_year.getCurrentItem() + 1900 + "-"
					+ decimal.format((wv_month.getCurrentItem() + 1)) + "-"
					+ decimal.format((wv_day.getCurrentItem() + 1));
			// The date is checked together with the stored input_time, so a date is refused if
			// that time on it is still ahead of now.
			Date date = DateUtilBase.dateFromString(text + " " + input_time,
					"yyyy-MM-dd HH:mm");
			Date currentDate = new Date(System.currentTimeMillis());
			// A date that, combined with the chosen time, is after now is rejected and
			// input_calendar keeps its old value.
			if (date.after(currentDate)) {
				UIHelper.showToast(BloodPressureActivity.this,
						R.string.blood_record_after_date, Gravity.BOTTOM);
			}else{
				input_calendar = text;
				tv_calendar.setText(text);
				
			}
		}
	};

	/**
	 * 监听器：确定按钮 响应
	 */
	private View.OnClickListener timePickerOnPositiveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			WheelView wv_hour = (WheelView) v.findViewById(R.id.hour);
			WheelView wv_minute = (WheelView) v.findViewById(R.id.minute);
			// 设置时间
			String parten = "00"; // 不足两位补0
			DecimalFormat decimal = new DecimalFormat(parten);
			// Hour and minute indexes are used directly as values, padded to two digits: indexes 9
			// and 5 give "09:05".
			final String text = decimal.format(wv_hour.getCurrentItem()) + ":"
					+ decimal.format(wv_minute.getCurrentItem());
			// The date part comes from the shown calendar text, which in manual mode is
			// input_calendar.
			String timeStr = tv_calendar.getText().toString().trim();
			Date date = DateUtilBase.dateFromString(timeStr + " " + text,
					"yyyy-MM-dd HH:mm");
			Date currentDate = new Date(System.currentTimeMillis());
			if (date.after(currentDate)) {
				UIHelper.showToast(BloodPressureActivity.this,
						R.string.blood_record_after_date, Gravity.BOTTOM);
			} else {
				input_time = text;
				tv_clock.setText(text);
			}
		}
	};

	/**
	 * 实例化日期选择对话框，并显示
	 */
	private void showDatePicker() {
		// The picker opens at the date now shown; showTimePicker below does the same for the time.
		String myDate = tv_calendar.getText().toString().trim();
		Date date = DateUtilBase.dateFromString(myDate,
				"yyyy-MM-dd");
		MyDialog dialog = new MyDialog(this)
				.setTitle(R.string.blood_pressure_check_date)//标题
				.setIcon(R.drawable.dialog_title_icon)
				.setDateTimePicker(date, DateType.YEAR_MONTH_DAY)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(com.selritia.device.R.string.ok,	datePickerOnPositiveListener);
		dialog.create(null).show();

	}

	/**
	 * 实例化时间选择对话框，并显示
	 */
	private void showTimePicker() {
		String myTime = tv_clock.getText().toString().trim();
		Date date = DateUtilBase.dateFromString(myTime,
				"HH:mm");
		MyDialog dialog = new MyDialog(this)
				.setTitle(R.string.blood_pressure_check_time)
				.setIcon(R.drawable.dialog_title_icon)
				.setTimePicker(date)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(com.selritia.device.R.string.ok,	timePickerOnPositiveListener);
		dialog.create(null).show();
	}

	/**
	 * 验证血压格式
	 */
	private void saveBloodData() {
		// Looks up the same views already stored in onCreate.
		et_input_systolic = (EditText) findViewById(R.id.et_input_systolic);
		et_input_diastolic = (EditText) findViewById(R.id.et_input_diastolic);
		et_input_heart = (EditText) findViewById(R.id.et_input_heart);
		final String systolicStr = et_input_systolic.getText().toString()
				.trim();
		final String diastolicStr = et_input_diastolic.getText().toString()
				.trim();
		final String heartStr = et_input_heart.getText().toString().trim();
		
		// Checks run in order and stop at the first failure, which shows a toast and saves
		// nothing.
		if (systolicStr.equals("")) {
			UIHelper.showToast(this, "请输入收缩压", 0);
		} else if (diastolicStr.equals("")) {
			UIHelper.showToast(this, "请输入舒张压", 0);

		} else if (heartStr.equals("")) {
			UIHelper.showToast(this, "请输入心率", 0);
		} else {
			final int systolicNumber = Integer.parseInt(systolicStr);
			final int diastolicNumber = Integer.parseInt(diastolicStr);
			final int heartNumber = Integer.parseInt(heartStr);
			// Same ranges as the focus listeners, but here a value out of range blocks the save.
			if (systolicNumber < 60 || systolicNumber > 230) {
				Toast toast = Toast.makeText(this, "收缩压应为60-230之间的整数",
						Toast.LENGTH_SHORT);
				toast.show();
			} else if ((diastolicNumber < 40) || (diastolicNumber > 150)) {
				Toast toast = Toast.makeText(this, "舒张压应为40-150之间的整数",
						Toast.LENGTH_SHORT);
				toast.show();
			} else if ((heartNumber < 40) || (heartNumber > 220)) {
				Toast toast = Toast.makeText(this, "心率应为40-220之间的整数",
						Toast.LENGTH_SHORT);
				toast.show();
			} else if (systolicNumber < diastolicNumber) {
				// Equal values pass this check; they are caught by the gap check below.
				Toast toast = Toast.makeText(this, "收缩压应大于舒张压",
						Toast.LENGTH_SHORT);
				toast.show();
			} else if ((systolicNumber - diastolicNumber) < 30) {
				// A gap under 30, e.g. 100 over 75 gives 25, asks the user to confirm: one button
				// uploads anyway, the other clears all three fields.
				new MyDialog(this)
						.setTitle(R.string.dialog_toast_title)
						.setMessage(R.string.check_data)
						.setIcon(R.drawable.dialog_title_icon)
						.setPositiveButton(
								R.string.upload_data,
								new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										upLoadData(systolicNumber,
												diastolicNumber, heartNumber);
									}
								})
						.setNegativeButton(R.string.clear_data,
								new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										// 清空数据
										et_input_systolic.setText(null);
										et_input_diastolic.setText(null);
										et_input_heart.setText(null);
									}
								}).create(null).show();

			} else {
				// Every check passed and the gap is at least 30.
				upLoadData(systolicNumber, diastolicNumber, heartNumber);
			}
		}
	}

	/**
	 * 上传血压数据
	 */
	private void upLoadData(int systolicNumber, int diastolicNumber,
			int heartNumber) {
		BloodPressure bloodPressure = new BloodPressure(null);
		bloodPressure.setUid(LoginUtil.getLoginUid(this));
		bloodPressure.setBloodPressureHigh(systolicNumber); // 收缩压
		bloodPressure.setBloodPressureLow(diastolicNumber); // 舒张压
		bloodPressure.setHeartRate(heartNumber); // 心率
		
		// Check time is built from the shown date and time, which in manual mode are
		// input_calendar and input_time.
		String bloodPressureCheckTime = tv_calendar.getText().toString().trim()
				+ " " + tv_clock.getText().toString().trim();
		long time;
		try {
			// Parsed in the default time zone; a parse failure shows a toast and saves nothing.
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm")
					.parse(bloodPressureCheckTime).getTime();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtilBase.LogD(TAG, "parse bloodPressureTime error");
			Toast toast = Toast.makeText(this, "日期错误",
					Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		// Timestamps are cut to whole seconds: 1234567 ms becomes 1234000.
		bloodPressure.setCheckTimeFlag(time / 1000 * 1000); // 样本时间戳
		bloodPressure.setTimeFlag(System.currentTimeMillis() / 1000 * 1000); // 数据产生时间戳
		bloodPressure.setUpdateState(10);
		bloodPressure.setType(1);
		bloodPressure.setDataType(HealthDataConst.EnuoPressureDeviceDataTypeNormal);

		// Any record returned for this user and check time stops the save with a toast, so nothing
		// is inserted or posted.
		BloodPressure myBloodPressure = HealthDataModule.getInstance(null).queryBPLT1Min(LoginUtil.getLoginUid(this), 
				bloodPressure.getCheckTimeFlag());
		if (myBloodPressure != null) {
			UIHelper.showToast(this,
					R.string.blood_pressure_same_time_toast,
					Gravity.BOTTOM);
			
			return;
		}
		synchronized (this) {
			// The row is stored locally before the post, so it stays whether the post succeeds or
			// fails.
			HealthDataModule.getInstance(null).insertBloodPressureData(bloodPressure);
			DataNetWorkModule.getInstance().postBloodPressureData(bloodPressure, new BaseNetWorkModule.ResultCallback() {
				
				@Override
				public void onResponse(String body) {
					// The callback may arrive off the main thread, so toast and finish are posted
					// to it; both outcomes close the screen.
					runOnUiThread(new Runnable() {
						public void run() {
							UIHelper.showToast(BloodPressureActivity.this,
									R.string.app_update_data_success,
									Gravity.BOTTOM);
							hideProgressDialog(false, false);
							finish();
						}
					});
					
				}
				
				@Override
				public void onFailure(IOException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							UIHelper.showToast(BloodPressureActivity.this,
									R.string.app_update_data_fail,
									Gravity.BOTTOM);
							hideProgressDialog(false, false);
							finish();
						}
					});
				}
			});
		}
	}

	/**
	 * 开始初始化血压设备
	 */
	private void startInitBLE() {

		// The search type is set before scanning starts, so discovery reports only blood-pressure
		// devices.
		BleDeviceManager.get(BloodPressureActivity.this)
				.setSearchedDeviceType(ENDeviceConst.SEARCH_TYPE_BLOOD_PRESSURE);
		BleDeviceManager.get(BloodPressureActivity.this).enableBleScan();
		// 	当前已经连接了某个蓝牙设备，1秒后显示连接的结果
		final BleDevice device = BleDeviceManager.get(BloodPressureActivity.this)
				.getCurrentConnectedDeviceWithType(ENDeviceConst.SEARCH_TYPE_BLOOD_PRESSURE);

		// A device already connected, e.g. after returning to this screen, is shown after 1000 ms;
		// the TimerTask runs on the timer thread and so passes the work to the main thread.
		if (device != null&& timer != null) {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							showBLEConnedResult(device);
						}
					});
				}
			}, 1000);
		}
		// Registered on each resume and cleared in onPause.
		BleDeviceManager.get(BloodPressureActivity.this).setDiscoverListener(
				new BleDeviceManager.DiscoverListener() {
					@Override
					public void onEvent(BleDeviceManager.DiscoverEvent e) {
						/*
						 * 如果当前正在连接某个蓝牙设备，不立即连接设备
						 */
						if (BleDeviceManager.get(BloodPressureActivity.this)
								.hasDeviceConnecting(ENDeviceConst.SEARCH_TYPE_BLOOD_PRESSURE)) {
							// 显示连接中给用户
							BLE_conn_state = 1;
							// While another blood-pressure connection is in progress, a discovery
							// only refreshes the status text.
							getBLEStateString(BLE_conn_state);
						} else {
							BleDevice device = e.getDevice();
							// 	如果当前没有已连接的血压设备，立即连接设备
							if (!BleDeviceManager.get(BloodPressureActivity.this)
									.hasDeviceConnected(ENDeviceConst.SEARCH_TYPE_BLOOD_PRESSURE)) {
								
								// A discovered device is ignored when a blood-pressure device is
								// already connected; otherwise this thread sleeps 200 ms before
								// connecting.
								final int SLEEP_TIME=200;
								
								try {
									// 连接前短暂延迟
									Thread.sleep(SLEEP_TIME);
								} catch (InterruptedException error) {
									error.printStackTrace();
								}
								// 显示连接中给用户
								BLE_conn_state = 1;
								getBLEStateString(BLE_conn_state);
								//关闭扫描
								BleDeviceManager.get(null).disableBleScan();
								device.connect(new BleDevice.BleDeviceCallback() {
									@Override
									public void onConnect(BleDevice device) {
										// 连接成功，则显示结果
										if (device.getDeviceName().startsWith(
												"RBP")) {
											// For names starting with "RBP" the result is shown at
											// connect time; other devices wait for onGetServices.
											// The callback is cleared first so later events do not
											// show the result again.
											device.setDeviceCallback(null);
											showBLEConnedResult(device);
											Log.i(TAG, "isBLE_Device_conned="
													+ isBLE_Device_conned);
										}
									}

									@Override
									public void onDisconnect(BleDevice device) {
										//超时断开
										Log.i(TAG, "连接超时");
										// Redraws the status for the current BLE_conn_state, then
										// scanning resumes so the device can be found again.
										getBLEStateString(BLE_conn_state);
										//开启扫描
										BleDeviceManager.get(null).enableBleScan();
									}

									@Override
									public void onConnectError(BleDevice device,
											String error) {
										// 连接失败，则继续扫描监听连接设备
										Log.i(TAG, "连接超时");
										getBLEStateString(BLE_conn_state);
										//开启扫描
										BleDeviceManager.get(null).enableBleScan();
									}

									@Override
									public void onGetServices(BleDevice device) {
										// 获取服务成功，则显示结果
										device.setDeviceCallback(null);
										// Shows the result for any device name; showIntent then
										// opens a screen only for the two known prefixes.
										showBLEConnedResult(device);
										Log.d(TAG, "isBLE_Device_conned="
												+ isBLE_Device_conned);
									}
								});
							}
						}

					}
				});
		// Maps Bluetooth turning on, off and starting to status codes 1, 3 and 5.
		BleDeviceManager.get(BloodPressureActivity.this).setStatusCallback(
				new BleDeviceManager.BTStatusCallback() {

					@Override
					public void turnOnBT() {
						// 显示连接中给用户
						BLE_conn_state = 1;
						getBLEStateString(BLE_conn_state);

					}

					@Override
					public void turnOffBT() {
						// 显示蓝牙关闭给用户
						BLE_conn_state = 3;
						getBLEStateString(BLE_conn_state);

					}

					@Override
					public void turningOnBT() {
						// 显示蓝牙打开中给用户
						BLE_conn_state = 5;
						getBLEStateString(BLE_conn_state);

					}
				});
	}

	/**
	 * 显示连接设备的结果
	 */
	private void showBLEConnedResult(BleDevice device) {
		// State 2 also stops the 15-second timeout from replacing the status with "no device",
		// since it acts only on state 1.
		BLE_conn_state = 2;
		deviceName = device.getDeviceName();
		deviceDisplayName = device.getDeviceDisplayName();
		deviceMacAddress = device.getMacAddress();
		// In manual mode the connection is only remembered; getDevice opens the detection screen
		// when the user switches back.
		if (tv_cancel.getText().toString().equals(
				getResources().getString(R.string.bloodGlucose_cancel))) {
			isBLE_Device_conned = true;
		} else {
			showIntent(deviceName, deviceDisplayName, deviceMacAddress);
		}
	}

	/**
	 * 根据血压设备名字不同，显示不同结果界面
	 * 
	 * @param deviceName
	 * @param deviceDisplayName
	 * @param deviceMacAddress
	 */
	private void showIntent(String deviceName, String deviceDisplayName,
			String deviceMacAddress) {
		
		// Only names starting with "ClinkBlood" or "RBP" open the detection screen, with
		// deviceType 8 or 7; any other name opens nothing.
		if (deviceName.startsWith("ClinkBlood")) {
			putIntent(8, deviceDisplayName,
					deviceMacAddress);
		} else if (deviceName.startsWith("RBP")) {
			putIntent(7, deviceDisplayName,
					deviceMacAddress);
		}
	}

	/**
	 * 进入血压检测结果显示界面
	 * 
	 * @param type
	 * @param deviceDisplayName
	 * @param deviceMacAddress
	 */
	private void putIntent(int type, String deviceDisplayName,
			String deviceMacAddress) {
		// 跳转正在检测界面
		Intent intent = new Intent(this,
				BloodPressure_DeviceDetectionActivity.class);
		// The detection screen receives the type, display name and MAC address under these extra
		// keys.
		intent.putExtra("deviceType", type);
		intent.putExtra("deviceDisplayName", deviceDisplayName);
		intent.putExtra("deviceMacAddress", deviceMacAddress);
		Log.i(TAG, "deviceMacAddress=" + deviceMacAddress);
		// Request code 0; onActivityResult reacts only to the result code.
		startActivityForResult(intent, 0);
	}

	/**
	 * 显示血压状态
	 */
	private void getBLEStateString(int type) {
		// Logs the field, which may differ from the type argument.
		Log.d(TAG, "BLE_conn_state=" + BLE_conn_state);
		// Types outside 1 to 5 leave the text unchanged.
		if (type == 1) {
			tv_device_describe.setText(getResources().getString(
					R.string.bloodPressure_devices_conns));
		} else if (type == 2) {
			tv_device_describe.setText(getResources().getString(
					R.string.bloodPressure_devices_ble_conned));

		} else if (type == 3) {
			tv_device_describe
					.setText(getResources().getString(
							R.string.bloodGlucose_devices_ble_closed));
		} else if (type == 4) {
			tv_device_describe.setText(getResources().getString(
					R.string.bloodGlucose_devices_no));
		} else if (type == 5) {
			tv_device_describe
					.setText(getResources().getString(
							R.string.bloodGlucose_devices_ble_init));
		}
	}

	/**
	 * 15秒后还未搜索到设备，则直接显示”没有检测到设备状态“
	 */
	private void setBLE_state_no_device() {
		// A new thread per call sleeps 15000 ms; if interrupted it logs and checks early.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(15000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				//仍然搜索中
				if (BLE_conn_state == 1) {
					// Only a state still at 1 becomes 4; connected, Bluetooth closed or starting
					// are left alone.
					BLE_conn_state = 4;
					handler.sendEmptyMessage(MSG_BLE_CONN_NO_DEVICE);
				}
			}
		}).start();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 
	 * 血压检测的分享
	 */
	private void share() {
		// Builds the share text from a format with fixed arguments, a resource string and the
		// download link constant, uses a cached icon file, and passes them to ShareLib.Share with
		// a final argument of 1.
		String shareName = getResources().getString(R.string.blood_share);
		// 分享内容(下载页面)
		String shareInfo = String.format("我今天的%s血糖值：%smmol/L，用怡诺医生APP监控血糖就是方便又放心。", "123", "hehe")
				+ getResources().getString(R.string.blood_share_my_data)
				+ Const.SCAN_CODE_DOWNLOAD_URL;
		// 分享图标
		String imgPath = SdLocal.getCacheImageFolder() + "/shareIcon.png";
		String apkDownloadUrl = Const.APK_DOWNLOAD_URL;
		ShareLib.Share(this, shareName, shareInfo, null, imgPath, apkDownloadUrl, 1);
	}
}
