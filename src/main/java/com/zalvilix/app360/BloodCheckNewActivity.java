/*
 * Drives a Bluetooth glucose-meter reading screen. A broadcast receiver registered in onCreate
 * turns device events into connection-status text and images, and a data event runs showBloodData.
 * A reading is range-checked, shown, and handed to SaveDataThread, which stores it locally and,
 * when the user is logged in and online, posts it through WebApi with this activity as the
 * callback. RequestComplete and RequestError answer that post by sending messages to mHandler,
 * which shows toasts and hides the progress dialog on the main thread. Scanning is enabled in
 * onResume and disabled in onStop, and the receiver is unregistered in onDestroy.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.lib.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.Reachability;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.CustomTopBar;
import com.evnemex.comm.mylibrary.BleDevice;
import com.evnemex.comm.mylibrary.BleDeviceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class BloodCheckNewActivity extends BaseActivity implements CustomTopBar.OnTopbarLeftButtonListener, AsyncRequest{
	
	/**
	 * Static handle to the live screen, set in onCreate and cleared in onDestroy only if it still
	 * points at this instance, so a newer instance created before an older one is destroyed keeps
	 * its reference.
	 */
	private static BloodCheckNewActivity mInstance = null;
	private static final String TAG = "BloodCheckNewActivity";
	
	//蓝牙血糖仪处理
	
		private static final int CONNECT_STATE_ING = 0;
		/**
		 * With CONNECT_STATE_ING above, these are the states updateConnectState switches on:
		 * connected, device not found and disconnected.
		 */
		private static final int CONNECT_STATE_ED = 1;
		private static final int CONNECT_STATE_FAIL = 2;
		private static final int CONNECT_STATE_UN = 3;

		/**
		 * What codes for mHandler: the first two answer the server upload, and the third reports a
		 * local save when no upload is attempted.
		 */
		private static final int MSG_UPDATE_SUCCESS = 100;
		private static final int MSG_UPDATE_FAIL = 101;
		private static final int MSG_SAVE_SUCCESS = 102;
		
		/**
		 * Both are read from the intent extras "state" and "type" in initView, defaulting to 0,
		 * and copied into each saved record.
		 */
		private int mCheckState;//血糖检测时间点状态
		private int mCheckType;//血糖仪类型
		
		/**
		 * Limits for raw integer readings on the Aike path, checked before conversion; through
		 * getXueTangData, 10 becomes 0.6 and 600 becomes 33.3.
		 */
		private static final int XUETANG_VALUE_MAX = 600;
		private static final int XUETANG_VALUE_MIN = 10;
		/**
		 * Limits in converted units for readings that arrive as a double from other meters; a
		 * value outside them is shown as a failure and not saved.
		 */
		private static final double BLOOD_MAX_VALUE = 33.3;
		private static final double BLOOD_MIN_VALUE = 1.1;

		
		private TextView mBluetoothStateTV;
		private TextView mDeviceStateTV;
		private ImageView mDeviceStateImg;
		private LinearLayout mBloodValueLayout;
		
		
		
		/**
		 * The "deviceName" extra is what updateConnectState treats as the address and matches
		 * against "Glucose" and "BLE-"; the not-found action carries no name, so an empty string
		 * is passed.
		 */
		private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				
				if(action.equals("action_device_connected")){
					String address = intent.getStringExtra("deviceName");
					updateConnectState(address, CONNECT_STATE_ED);
				}else if(action.equals("action_device_disconnected")){
					String address = intent.getStringExtra("deviceName");
					updateConnectState(address, CONNECT_STATE_UN);
				}else if(action.equals("action_device_not_found")){
					updateConnectState("", CONNECT_STATE_FAIL);
				}else if(action.equals("action_device_searching")){
					String address = intent.getStringExtra("deviceName");
					updateConnectState(address, CONNECT_STATE_ING);
				}else if(action.equals("action_device_recieve_data")){
					showBloodData(intent);
				}
			}
			
		};
		
		
		/**检测完成按钮点击事件*/
		private View.OnClickListener bloodCheckFinishClickListener = new View.OnClickListener() {
			
			// Attached only by bloodCheckFinish, so the finish button does nothing until a
			// reading, valid or rejected, has been handled.
			@Override
			public void onClick(View v) {

				finishActivityAnim(R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);

			}
		};
		
		/**
		 * Created on the main thread as a field initializer, so messages sent from SaveDataThread
		 * or the request callbacks are handled on the UI thread, where toasts and the dialog can
		 * be touched.
		 */
		@SuppressLint("HandlerLeak")
		private Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch(msg.what){
		        case MSG_UPDATE_SUCCESS:
		        	UIHelper.showToast(BloodCheckNewActivity.this, com.zalvilix.app360_2.R.string.app_update_data_success, Gravity.BOTTOM);
		        	hideProgressDialog(false,false);
		    		break;
		        case MSG_UPDATE_FAIL:
		        	UIHelper.showToast(BloodCheckNewActivity.this, com.zalvilix.app360_2.R.string.app_update_data_fail, Gravity.BOTTOM);
		        	hideProgressDialog(false,false);
		    		break;
		        case MSG_SAVE_SUCCESS:
		        	UIHelper.showToast(BloodCheckNewActivity.this, com.zalvilix.app360_2.R.string.save_success, Gravity.BOTTOM);
		        	hideProgressDialog(false,false);
		    		break;
		        default:
		        	break;
				}
			}
		};
		

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(com.zalvilix.app360_2.R.layout.blood_test_ble);
			// The receiver is registered before initView, whose deviceCon call shows any device
			// the manager already knows; later changes then arrive as broadcasts.
			mInstance = this;
			initBluetoothFilter();
			initView();
			// Bluetooth is checked, and switched on if it is off, only when UtilityBase.canBle
			// reports support.
			if(UtilityBase.canBle(this)){
				checkBle();
			}
		}
		
		private void initView(){
			Intent intent = getIntent();
			mCheckState = intent.getIntExtra("state", 0);
			mCheckType = intent.getIntExtra("type", 0);
			CustomTopBar topBar = (CustomTopBar) findViewById(com.zalvilix.app360_2.R.id.bloodbleTopBar);
			topBar.setTopbarTitle(com.zalvilix.app360_2.R.string.blood_ble_check_title);
			topBar.setOnTopbarLeftButtonListener(this);
			
			mBloodValueLayout = (LinearLayout) findViewById(com.zalvilix.app360_2.R.id.blood_ble_check_value_layout);
			mBluetoothStateTV = (TextView) findViewById(com.zalvilix.app360_2.R.id.blood_ble_connect_state_textview);
			mDeviceStateTV = (TextView) findViewById(com.zalvilix.app360_2.R.id.blood_ble_device_state_textview);
			mDeviceStateImg = (ImageView) findViewById(com.zalvilix.app360_2.R.id.blood_ble_check_state_image);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			
			deviceCon();//第一次进入显示处理
		}

		@Override
		public void onResume() {
			super.onResume();
			// Scanning runs only while the screen is started: it is enabled here and disabled in
			// onStop.
			BleDeviceManager.get(mInstance).enableBleScan();
		}
		
		/**蓝牙过滤*/
		private void initBluetoothFilter(){
			IntentFilter filter = new IntentFilter();
			filter.addAction("action_device_connected");
			filter.addAction("action_device_disconnected");
			filter.addAction("action_device_not_found");
			filter.addAction("action_device_recieve_data");
			filter.addAction("action_device_searching");
			// From API 33 the receiver is registered as not exported, so only broadcasts sent from
			// within the app reach it.
			if(Build.VERSION.SDK_INT >= 33){
				registerReceiver(bluetoothReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			}else {
				registerReceiver(bluetoothReceiver, filter);
			}
		}
		
		/**检测蓝牙*/
		private void checkBle(){
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// A null default adapter means the device has no Bluetooth; otherwise enable()
			// switches the adapter on without a user prompt.
			if(mBluetoothAdapter == null){
				Toast.makeText(this, "不支持蓝牙4.0", Toast.LENGTH_SHORT).show();
			}else {// 判断蓝牙是否开启
		        if (!mBluetoothAdapter.isEnabled()) {
		        	mBluetoothAdapter.enable();
		        }
		    }
		}
		
		/**更新连接状态*/
		private void updateConnectState(String address, int state){
			
			// Searching, not found and disconnected all show the waiting image through
			// bloodbleConnectingState(true, true); only a connection picks an image from the name.
			if(state == CONNECT_STATE_ING){
				mBluetoothStateTV.setText(com.zalvilix.app360_2.R.string.blood_ble_connect_state_connecting);
				bloodbleConnectingState(true,true);
			}else if(state == CONNECT_STATE_ED){
				// Keeps the screen on once a meter connects, so it does not sleep while waiting
				// for a reading.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				
				String deviceName =  getResources().getString(com.zalvilix.app360_2.R.string.blood_ble_connect_state_connected);
				
				mBluetoothStateTV.setText(deviceName + ":" + address);
				
				// A name containing "Glucose" gets the plain connected image and one containing
				// "BLE-" gets the Aike image, so "BLE-1234" selects blood_ble_connected_aike. A
				// connected name matching neither leaves the image and hint as they were.
				if(address.contains("Glucose")){//区分是否时拇指跳动还是一直闪烁
					
					bloodbleConnectingState(false,false);
				}else if(address.contains("BLE-")){
					
					bloodbleConnectingState(false,true);
				}
			}else if(state == CONNECT_STATE_FAIL){
				mBluetoothStateTV.setText(com.zalvilix.app360_2.R.string.blood_ble_connect_state_no_found_device);
				bloodbleConnectingState(true,true);
			}else if(state == CONNECT_STATE_UN){
				mBluetoothStateTV.setText(com.zalvilix.app360_2.R.string.blood_ble_connect_state_disconnected);
				bloodbleConnectingState(true,true);
			}
		}
		
		
		
		
		/**
		 * @Description 蓝牙连接中的状态
		 */
		private void bloodbleConnectingState(boolean isConnecting,boolean isAikeDevice){
			
			// Always hides the result layout and shows the status image; the second flag matters
			// only when isConnecting is false.
			mBloodValueLayout.setVisibility(View.GONE);//布局不可视
			mDeviceStateImg.setVisibility(View.VISIBLE);
			if(isConnecting){
				mDeviceStateTV.setText(com.zalvilix.app360_2.R.string.blood_ble_device_opened);
				mDeviceStateImg.setBackgroundResource(com.zalvilix.app360_2.R.drawable.blood_ble_connect_device);
			}else {
				mDeviceStateTV.setText(com.zalvilix.app360_2.R.string.blood_ble_device_check_blood);
				if(isAikeDevice){//判断是否是爱客设备         区分是否时拇指跳动还是一直闪烁
					mDeviceStateImg.setBackgroundResource(com.zalvilix.app360_2.R.drawable.blood_ble_connected_aike);
				}else {
					mDeviceStateImg.setBackgroundResource(com.zalvilix.app360_2.R.drawable.blood_ble_device_connected);
				}
			}
		}
		
		/**
		 * @Description 初始化需将找到的蓝牙获取 在进行判断设备名字
		 *  */
		private void deviceCon(){
			// Walks the manager's list in order and stops at the first name containing "Glucose"
			// or "BLE-"; if the list is null or empty, or no name matches, the status views keep
			// their layout defaults.
			ArrayList<BleDevice> deviceList = BleDeviceManager.get(this).getDevices();
			if(deviceList!=null&&deviceList.size()>0){
				for (int i = 0; i < deviceList.size(); i++) {
					String name = deviceList.get(i).getDeviceName();
					if(name.contains("Glucose")){
						mBluetoothStateTV.setText("设备已连接: "+ deviceList.get(i).getDeviceName()+"_"+deviceList.get(i).getMacAddress());
						bloodbleConnectingState(false,false);
						break;
					}else if(name.contains("BLE-")){
						mBluetoothStateTV.setText("设备已连接: "+deviceList.get(i).getDeviceName()+"_"+deviceList.get(i).getMacAddress());
						bloodbleConnectingState(false,true);
						break;
					}
				}
			}
		}
		
		/**显示血糖数据*/
		private void showBloodData(Intent intent){
			//isAikeDevice判断是新爱客蓝牙设备还是其他蓝牙设备的标志位
			boolean isAikeDevice = intent.getBooleanExtra("isAikeDevice", true);
			
			// A missing "isAikeDevice" extra defaults to true, so the reading is then taken as an
			// int "result" together with a "flag".
			String data = "";
			if(isAikeDevice){
				int xt = intent.getIntExtra("result",0); 
				int flag = intent.getIntExtra("flag",0);
				LogUtilBase.LogD(TAG, "receiver flag:" + flag);
				// 0x1000 equals 4096, so this holds only when that bit of flag is clear. With the
				// bit set (a ketone reading), nothing is shown or saved.
				if((flag&0x1000) < 4096){
					// An out-of-range raw value shows the failure image and a min or max hint,
					// enables the finish button, and returns without saving.
					if(xt < XUETANG_VALUE_MIN){
						updateBloodCheckState(true);
						mDeviceStateTV.setText(com.zalvilix.app360_2.R.string.blood_ble_blood_min_value);
						bloodCheckFinish();
						return;
					}
					if(xt > XUETANG_VALUE_MAX){
						updateBloodCheckState(true);
						mDeviceStateTV.setText(com.zalvilix.app360_2.R.string.blood_ble_blood_max_value);
						bloodCheckFinish();
						return;
					}
					// Only in-range raw values reach the conversion, so data lies between 0.6 and
					// 33.3.
					data = String.valueOf(getXueTangData(xt));//换算血糖值
				}else {
					return;
				}
			}else {
				// Here data is filled before the range checks, but an out-of-range value returns
				// before it is displayed or saved.
				double value = intent.getDoubleExtra("result", 0.0);//其他设备
				data = String.valueOf(value);
				
				if(value < BLOOD_MIN_VALUE){
					updateBloodCheckState(true);
					mDeviceStateTV.setText(com.zalvilix.app360_2.R.string.blood_ble_blood_min_value);
					bloodCheckFinish();
					return;
				}
				if(value > BLOOD_MAX_VALUE){
					updateBloodCheckState(true);
					mDeviceStateTV.setText(com.zalvilix.app360_2.R.string.blood_ble_blood_max_value);
					bloodCheckFinish();
					return;
				}
			}
			// Both paths converge here: the value layout replaces the status image, the text is
			// shown, the save runs off the UI thread, and the finish button is enabled.
			updateBloodCheckState(false);
			TextView checkResult = (TextView) findViewById(com.zalvilix.app360_2.R.id.blood_ble_blood_value_textview);
			checkResult.setText(data);
			mDeviceStateTV.setText(com.zalvilix.app360_2.R.string.blood_ble_blood_check_result);
			//保存数据
			new SaveDataThread(data).start();
			bloodCheckFinish();
		}
		
		/**
		 * @Description 保存数据
		 *  */
		private class SaveDataThread extends Thread{
			/**
			 * Holds the value as the displayed string; run parses it back to a double.
			 */
			private String mBloodValue;
			public SaveDataThread(String bloodValue){
				mBloodValue = bloodValue;
			}
			@Override
			public void run() {
				// Runs off the UI thread, so the database insert and the login and network checks
				// do not block the screen; results reach the UI only through mHandler or the
				// request callbacks.
				MyBlood myBlood = new MyBlood();
				myBlood.code = 0;
				myBlood.time = Calendar.getInstance().getTimeInMillis();
				myBlood.type = mCheckType;
				myBlood.value = UtilityBase.parseDouble(mBloodValue);
				myBlood.state = mCheckState;
				myBlood.uid = LoginUtil.getLoginUid(BloodCheckNewActivity.this);
				myBlood.temperature = 23;
				// The timeFlag below is stored with the row; when the server reply echoes it,
				// RequestComplete uses it to find this row and update its upload state.
				myBlood.updateState = 10;
				myBlood.dateStr = DateUtilBase.stringFromDate(new Date(System.currentTimeMillis()), "yyyy-MM-dd");
				myBlood.timeFlag = System.currentTimeMillis();
				MyBlood.insertMyBloodRecorder(BloodCheckNewActivity.this, myBlood);
				// Without login or network no upload is attempted, and only the local-save toast
				// is posted.
				if(LoginUtil.checkIsLogin(BloodCheckNewActivity.this)
						&& Reachability.checkNetwork(BloodCheckNewActivity.this)){
					showProgressDialog(true);
					WebApi.postUpdateSimpleData(myBlood, BloodCheckNewActivity.this,REQUEST_BLOOD_DATA);
				}else {
					mHandler.obtainMessage(MSG_SAVE_SUCCESS).sendToTarget();
				}
			}
		}
		
		
		/**更新血糖检测状态*/
		private void updateBloodCheckState(boolean isUpdateImage){
			// Passing true shows the failure image in place of the result; passing false shows the
			// result layout and hides the image.
			if(isUpdateImage){
				mBloodValueLayout.setVisibility(View.GONE);
				mDeviceStateImg.setVisibility(View.VISIBLE);
				mDeviceStateImg.setBackgroundResource(com.zalvilix.app360_2.R.drawable.blood_ble_check_fail);
			}else{
				mBloodValueLayout.setVisibility(View.VISIBLE);
				mDeviceStateImg.setVisibility(View.GONE);
			}
			
		}
		
		/**计算血糖值*/
		private double getXueTangData(int data){
			// Divides the raw integer by 18 and rounds to one decimal, using integer steps until
			// the final /10.0. For example, 100 gives 10000/18 = 555, then +5 = 560, /10 = 56,
			// /10.0 = 5.6; 600 gives 3333, 3338, 333, 33.3.
			return (data*100/18 + 5)/10/10.0;
		}
		
		/**检测完成*/
		private void bloodCheckFinish(){
			// Called for every finished reading, valid or rejected, to make the finish button
			// clickable, green and wired to close the screen.
			Button bloodCheckFinishBtn = (Button) findViewById(com.zalvilix.app360_2.R.id.blood_ble_blood_check_finish_btn);
			bloodCheckFinishBtn.setClickable(true);
			bloodCheckFinishBtn.setBackgroundResource(com.zalvilix.app360_2.R.drawable.btn_green_selector);
			bloodCheckFinishBtn.setOnClickListener(bloodCheckFinishClickListener);
		}
		
		private static final String REQUEST_BLOOD_DATA = "request_blood_data";
		@Override
		public void RequestComplete(Object requestId, Object object) {
			// REQUEST_BLOOD_DATA is the id SaveDataThread passed to WebApi.postUpdateSimpleData.
			if(requestId.equals(REQUEST_BLOOD_DATA)){
				JsonResult result = (JsonResult) object;
				Message msg = new Message();
				// Success needs a success code and a JSON "data" object whose "timeFlag" matches a
				// stored row. Any exception while reading it, such as a missing key or another
				// data type, leaves htState false and reports failure.
				if(result != null && result.code == JsonResult.CODE_SUCCESS){
					boolean htState = false;
					try {
						JSONObject json = (JSONObject)result.data;
						long timeFlag = json.getLong("timeFlag");
						htState = MyBlood.updateMyBloodSimpleUpdateState(this, timeFlag);
					} catch (Exception e) {
					}
					if(htState){
						msg.what = MSG_UPDATE_SUCCESS;
					}else {
						msg.what = MSG_UPDATE_FAIL;
					}
				}else {
					msg.what = MSG_UPDATE_FAIL;
				}
				// Sent through mHandler so the toast and the dialog change happen on the main
				// thread, whichever thread this callback runs on.
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void RequestError(Object requestId, int errno, String errmsg) {
			if(requestId.equals(REQUEST_BLOOD_DATA)){
				// Any upload error reports failure; the local record written by SaveDataThread
				// stays in place.
				mHandler.obtainMessage(MSG_UPDATE_FAIL).sendToTarget();
			}
		}
		
		/********************退出***********************/
		@Override
		public void onTopbarLeftButtonSelected() {
			
			finishActivityAnim(R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);

		}
		
		@Override
		public void onBackPressed() { //系統返回
			
			super.onBackPressed();
			
			finishActivityAnim(R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);

		}
	
		
		/************************************************/

		
		@Override
		public void onPause() {
			super.onPause();
		}


		@Override
		protected void onStop() {
			super.onStop();
			// Pairs with enableBleScan in onResume.
			BleDeviceManager.get(mInstance).disableBleScan();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if (mInstance == this) {
				mInstance = null;
			}
			// Pairs with the registration in onCreate, so the receiver stays attached for the
			// activity's whole lifetime, not only while it is visible.
			unregisterReceiver(bluetoothReceiver);
		}

		
		

	
}
