/*
 * Records one blood glucose reading, either from a Bluetooth LE meter or typed in by hand. The two
 * modes are switched by the device and input tabs, and the label of tv_cancel marks which mode is
 * showing; onClick, showState and showBLEConnedResult all compare that label with the
 * bloodGlucose_cancel string. In device mode, each onResume starts a scan through
 * BleDeviceManager, connects to a found meter and opens the detection screen with its name,
 * display name and MAC address, while a 15 second thread switches the status text to "no device"
 * if nothing happened. In manual mode the typed value is range-checked and given to SaveDataTask,
 * which writes it to the local store and posts it to the server. Network results come back through
 * the main-thread handler, which shows a toast and closes the screen. A headset-plug broadcast
 * opens an audio measurement screen instead.
 */
package com.zalvilix.bloodglucose.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilix.app360.IndexActivity;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.bloodglucosehistorydata.BloodGlucoseDataListActivity;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.ui.wheel.WheelView;
import com.zalvilix.lib.utils.DateType;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.MyDialog;
import com.zalvilix.util.TimeTypeUtils;
import com.zendelor.module.HealthDataConst;
import com.zendelor.module.HealthDataModule;
import com.zendelor.module.network.BaseNetWorkModule;
import com.zendelor.module.network.DataNetWorkModule;
import com.evnemex.comm.mylibrary.BleDevice;
import com.evnemex.comm.mylibrary.BleDeviceManager;
import com.evnemex.comm.mylibrary.ENDeviceConst;

import enuo.device.model.Glucose;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener for the tabs, time rows and buttons, as the text watcher of the
 * value field, and as the listener for both top bar buttons.
 */
public class BloodGlucoseActivity extends BaseActivity implements View.OnClickListener,TextWatcher,TopBar.OnTopbarLeftButtonListener,TopBar.OnTopbarRightTextViewListener {

    public static final String TAG="applog-BloodGlucose";

    // 顶部标题topBar
    private TopBar gluTopBar = null;

    private TextView tv_device;
    private TextView tv_input;

    private LinearLayout ll_time_calendar;
    private ImageView iv_calendar;
    private TextView tv_calendar;
    private ImageView iv_drop_calendar;

    private LinearLayout ll_time_clock;
    private TextView tv_clock;
    private ImageView iv_drop_clock;

    private LinearLayout ll_time_type;
    private TextView tv_type;
    private ImageView iv_drop_type;

    private TextView tv_cancel;

    private ImageView iv_more;
    private TextView tv_help;

    //设备
    private LinearLayout ll_device;
    private ProgressBar pb_device;
    private TextView tv_device_describe;

    //手动
    private RelativeLayout rl_input;
    private EditText et_input;

    /**
     * Only used to delay showing an already connected meter by one second in startInitBLE; onPause
     * and onDestroy cancel it and set it to null.
     */
    private Timer timer;
    /**
     * The three device fields are filled by showBLEConnedResult and read again by getDevice when a
     * meter connected while manual mode was showing.
     */
    private String deviceName;
    private String  deviceDisplayName;
    private String  deviceMacAddress;

    /**
     * dv_* hold the date, time and time-of-day type shown in device mode, input_* the ones shown
     * in manual mode; both sets start from the current date, time and type in onCreate, and only
     * the type and the input_* values change afterwards.
     */
    private String dv_calendar,dv_time,dv_type;
    private String input_calendar,input_tmie,input_type;

    /**
     * Set when a meter finishes connecting while manual mode is showing, so that the next switch
     * to device mode opens the detection screen; getDevice clears it.
     */
    private boolean isBLE_Device_conned;

    /**
     * Sent by the headset receiver; the handler then opens one of the audio measurement screens.
     */
    public static final int MSG_SWITCH_TO_AUDIO = 101;
    /**
     * The codes below are the msg.what values the handler switches on.
     */
    public final int MSG_UPDATE_SUCCESS = 100;
    public final int MSG_UPDATE_FAIL = 200;
    public final int MSG_UPDATE_DATA = 300;
    public final int MSG_SAVE_SUCCESS = 400;
    // 没有搜索到蓝牙设备通知UI
    public final int MSG_BLE_CONN_NO_DEVICE = 102;

    private final String UPDATE_DATA = "update_data";

    public final  int FLAG_AIKE=1;
    public final  int FLAG_BANLV=2;

    /**
     * Filled once by TimeTypeUtils.getList in onCreate and shown as the choices of the type
     * dialog.
     */
    private ArrayList<String> mList = new ArrayList<String>();

    /**
     * Status code shown by getBLEStateString: 1 connecting, 2 connected, 3 Bluetooth off, 4 no
     * device, 5 Bluetooth starting. Written by the Bluetooth callbacks and by the watchdog thread
     * in setBLE_state_no_device.
     */
    private int BLE_conn_state = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bloodglucose);
        gluTopBar = (TopBar) findViewById(R.id.TopBarGlu);
        gluTopBar.setTopbarTitle("血糖检测");
        gluTopBar.setRightTextView("历史");
        gluTopBar.setLeftButton(R.drawable.back_icon);
        gluTopBar.setOnTopbarLeftButtonListener(this);
        gluTopBar.setOnTopbarRightTextViewListener(this);

        tv_device = (TextView) findViewById(R.id.tv_device);
        tv_input = (TextView) findViewById(R.id.tv_input);

        ll_time_calendar = (LinearLayout) findViewById(R.id.ll_time_calendar);
        iv_calendar = (ImageView) findViewById(R.id.iv_calendar);
        tv_calendar = (TextView) findViewById(R.id.tv_calendar);
        iv_drop_calendar = (ImageView) findViewById(R.id.iv_drop_calendar);

        ll_time_clock = (LinearLayout) findViewById(R.id.ll_time_clock);
        tv_clock = (TextView) findViewById(R.id.tv_clock);
        iv_drop_clock = (ImageView) findViewById(R.id.iv_drop_clock);

        ll_time_type = (LinearLayout) findViewById(R.id.ll_time_type);
        tv_type = (TextView) findViewById(R.id.tv_type);
        iv_drop_type = (ImageView) findViewById(R.id.iv_drop_type);

        tv_cancel = (TextView) findViewById(R.id.tv_cancel);

        iv_more = (ImageView) findViewById(R.id.iv_more);
        tv_help = (TextView) findViewById(R.id.tv_help);

        //设备
        ll_device = (LinearLayout) findViewById(R.id.ll_device);
        pb_device = (ProgressBar) findViewById(R.id.pb_device);
        tv_device_describe = (TextView) findViewById(R.id.tv_device_describe);

        //手动
        rl_input = (RelativeLayout) findViewById(R.id.rl_input);
        et_input = (EditText) findViewById(R.id.et_input);

        tv_device.setOnClickListener(this);
        tv_input.setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        ll_time_calendar.setOnClickListener(this);
        ll_time_clock.setOnClickListener(this);
        ll_time_type.setOnClickListener(this);
        tv_help.setOnClickListener(this);
        rl_input.setOnClickListener(this);
        et_input.addTextChangedListener(this);

        // Date and time are taken as text in the same patterns that saveBloodData later joins and
        // parses as "yyyy-MM-dd HH:mm".
        dv_calendar=DateUtilBase.stringFromDate(new Date(System.currentTimeMillis()),"yyyy-MM-dd");
        input_calendar=dv_calendar;

        dv_time=DateUtilBase.stringFromDate(new Date(System.currentTimeMillis()),"HH:mm");
        input_tmie=dv_time;
        dv_type=TimeTypeUtils.getCurrentCheckTimeState();
        input_type=dv_type;
        // TimeTypeUtils fills mList with the type choices offered by showState.
        TimeTypeUtils.getList(mList);

        timer = new Timer();

        // The screen opens in device mode; isBLE_Device_conned is still false here, so no
        // detection screen is started.
        getDevice();

        //检查蓝牙初始化
        if (UtilityBase.canBle(this)) {
            // May switch the Bluetooth adapter on without asking when it is off.
            checkBle();
        }

        //注册监听耳机拔插事件
        IntentFilter filter = new IntentFilter();
        // The receiver reacts to the "state" extra of headset plug broadcasts; the highest
        // priority is requested for it.
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mBroadcastReceiver, filter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //关闭定时器，释放资源
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
        // onPause has normally unregistered the receiver already; a second unregister throws
        // IllegalArgumentException, which is caught and only logged.
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            Log.i(TAG, "info:" + e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the 15 second watchdog before scanning, so a scan that never changes the state
        // from 1 ends with the "no device" text.
        setBLE_state_no_device();
        startInitBLE();

        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    public void onPause() {
        super.onPause();

        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }

        // The screen is only kept on between onResume and onPause.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 取消广播
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            Log.i(TAG, "info:" + e.toString());
        }

        //关闭设备自动搜索功能
        BleDeviceManager.get(this).disableBleScan();
        BleDeviceManager.get(this).setDiscoverListener(null);
        BleDeviceManager.get(this).setStatusCallback(null);
    }

    @Override
    public void onBackPressed() {
        // Back leaves with the same slide animation as the top bar back button.
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }
    /**
     * 回调请求
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is ignored; only the result code of the detection or audio screens
        // matters. 101 and 103 both return to IndexActivity and close this screen, 102 also sets
        // IndexActivity.isPrivateDcotor before doing so; any other result leaves the screen open.
        if(resultCode==101){
            Intent intent = new Intent(BloodGlucoseActivity.this,IndexActivity.class);
            startActivity(intent);
            BloodGlucoseActivity.this.finish();
        }else if (resultCode==102){
            Intent intent = new Intent(this,IndexActivity.class);
            IndexActivity.isPrivateDcotor = true;
            startActivity(intent);
            BloodGlucoseActivity.this.finish();
        }else if(resultCode==103){
            Intent intent = new Intent(this,IndexActivity.class);
            startActivity(intent);
            BloodGlucoseActivity.this.finish();
        }
    }

    @Override
    public void onTopbarLeftButtonSelected() {
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }

    @Override
    public void onTopbarRightTextViewSelected() {
        // The history list opens only when no glucose meter is connected; with a connected meter
        // the click does nothing.
        BleDevice device = BleDeviceManager.get(this).getCurrentConnectedDeviceWithType(ENDeviceConst.SEARCH_TYPE_BLOOD_GLUCOSE);
        if (device == null) {
            // Scanning is stopped before the history screen is shown.
            BleDeviceManager.get(null).disableBleScan();
            Intent intentHistory = new Intent(this,BloodGlucoseDataListActivity.class);
            startActivity(intentHistory);
            BloodGlucoseActivity.this.overridePendingTransition(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_device:
                getDevice();
                break;
            case R.id.tv_input:
                getInput();
                break;
            case R.id.ll_time_calendar:
                showDatePicker();
                break;
            case R.id.ll_time_clock:
                showTimePicker();
                break;
            case R.id.ll_time_type:
                showState();
                break;
            case R.id.rl_input:
                showInputMethod();
                break;
            case R.id.btn_cancel:
                // The label tells the mode: in manual mode it reads bloodGlucose_cancel and the
                // click saves the typed value; in device mode it reads bloodGlucose_device_good
                // and the click sets IndexActivity.isGoodShop and closes the screen.
                if (tv_cancel.getText().toString().equals(getResources().getString(R.string.bloodGlucose_cancel))) {
                    saveBloodData();
                } else {
                    //测完后处理
                    IndexActivity.isGoodShop = true;
                    BloodGlucoseActivity.this.finish();
                }
                break;
            case R.id.tv_help:
                Intent intent = new Intent(this, BloodGlucose_DeviceHelpActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    // 开始初始化蓝牙血糖
    private void startInitBLE() {
        // Runs on every onResume: limits the search to glucose meters and turns scanning on again.
        BleDeviceManager.get(this).setSearchedDeviceType(ENDeviceConst.SEARCH_TYPE_BLOOD_GLUCOSE);
        BleDeviceManager.get(this).enableBleScan();
        final BleDevice device = BleDeviceManager.get(this).getCurrentConnectedDeviceWithType(ENDeviceConst.SEARCH_TYPE_BLOOD_GLUCOSE);
        // A meter that is already connected is shown after one second, on the UI thread because
        // TimerTask runs on the timer thread. Once onPause or onDestroy has set timer to null,
        // this delayed path is skipped.
        if (null != device && null != timer) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // 开始任务
                    BloodGlucoseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBLEConnedResult(device);
                        }
                    });
                }
            }, 1000);
        }

        //已经连接不在重新连接
        // step1 搜索设备
        BleDeviceManager.get(this).setDiscoverListener(new BleDeviceManager.DiscoverListener() {
            @Override
            public void onEvent(BleDeviceManager.DiscoverEvent e) {
                // Each discovery event either just shows the connecting text, when a glucose
                // connection is already in progress, or connects to the found device when no
                // glucose meter is connected yet; with one already connected the event is ignored.
                if (BleDeviceManager.get(BloodGlucoseActivity.this).hasDeviceConnecting(ENDeviceConst.SEARCH_TYPE_BLOOD_GLUCOSE)) {
                    //有连接的设备直接返回
                    BLE_conn_state = 1;
                    getBLEStateString(BLE_conn_state);
                } else {
                    BleDevice device = e.getDevice();
                    //step2 创建连接
                    if (!BleDeviceManager.get(BloodGlucoseActivity.this).hasDeviceConnected(ENDeviceConst.SEARCH_TYPE_BLOOD_GLUCOSE)) {
                        try {
                            // Waits 200 ms on the thread that delivered the event before
                            // connecting.
                            Thread.sleep(200);
                        } catch (InterruptedException error) {
                            error.printStackTrace();
                        }
                        // 发现设备搜索设备连接
                        BLE_conn_state = 1;
                        getBLEStateString(BLE_conn_state);
                        // Scanning stays off while this connection is tried and is turned back on
                        // by onDisconnect or onConnectError.
                        BleDeviceManager.get(null).disableBleScan();
                        device.connect(new BleDevice.BleDeviceCallback() {
                            @Override
                            public void onConnect(BleDevice device) {
                                // step3 连接到设备
                            }

                            @Override
                            public void onDisconnect(BleDevice device) {
                                Log.i(TAG, "连接超时");
                                // Shows the text for the current state code again and restarts
                                // scanning so another meter can be found.
                                getBLEStateString(BLE_conn_state);
                                BleDeviceManager.get(null).enableBleScan();
                            }

                            @Override
                            public void onConnectError(BleDevice device, String error) {
                                // step4 连接错误
                                Log.i(TAG, "连接超时");
                                getBLEStateString(BLE_conn_state);
                                BleDeviceManager.get(null).enableBleScan();
                            }

                            @Override
                            public void onGetServices(BleDevice device) {
                                // Once services are known, the device callback is removed and the
                                // device is shown: in device mode this opens the detection screen,
                                // in manual mode it only sets isBLE_Device_conned.
                                device.setDeviceCallback(null);
                                showBLEConnedResult(device);
                                Log.d(TAG, "isBLE_Device_conned=" + isBLE_Device_conned);
                            }
                        });
                    }
                }
            }
        });

        // Bluetooth adapter changes set the state code: on gives 1 (connecting), off gives 3, and
        // turning on gives 5.
        BleDeviceManager.get(this).setStatusCallback(new BleDeviceManager.BTStatusCallback() {
            @Override
            public void turnOnBT() {
                BLE_conn_state = 1;
                getBLEStateString(BLE_conn_state);
            }

            @Override
            public void turnOffBT() {
                BLE_conn_state = 3;
                getBLEStateString(BLE_conn_state);
            }

            @Override
            public void turningOnBT() {
                BLE_conn_state = 5;
                getBLEStateString(BLE_conn_state);
            }
        });
    }


    private void checkBle() {
        // getDefaultAdapter returns null on hardware without Bluetooth; otherwise the adapter is
        // enabled directly if it is off.
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == mBluetoothAdapter) {
            //不支持蓝牙
            Toast.makeText(this, "不支持蓝牙4.0", Toast.LENGTH_SHORT).show();
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
            }
        }
    }

    private void showBLEConnedResult(BleDevice device) {
        // 连接到device后的动作
        deviceName = device.getDeviceName();
        deviceDisplayName = device.getDeviceDisplayName();
        deviceMacAddress = device.getMacAddress();
        if (!tv_cancel.getText().toString().equals(getResources().getString(R.string.bloodGlucose_cancel))) {
            showIntent(deviceName, deviceDisplayName, deviceMacAddress);
        } else {
            isBLE_Device_conned = true;
        }
    }
    //判断是否是血糖仪
    private void showIntent(String deviceName, String deviceDisplayName, String deviceMacAddress) {
        // The device type comes from the name prefix: "BLE-" or "ENUO" give 5, "Glucose" gives 4,
        // and a meter with any other name opens nothing. For example a name starting with "ENUO"
        // opens the detection screen with deviceType 5.
        if (deviceName.startsWith("BLE-") || deviceName.startsWith("ENUO")) {
            putIntent(5, deviceDisplayName, deviceMacAddress, deviceName);
        } else if(deviceName.startsWith("Glucose")){
            putIntent(4,deviceDisplayName,deviceMacAddress,deviceName);
        }
    }

    private void putIntent(int type, String deviceDisplayName, String deviceMacAddress, String deviceName) {
        // Hands the meter's identity and the device-mode type (as the int from
        // TimeTypeUtils.getSelectState) to the detection screen. It is started for a result so
        // that onActivityResult can react to its result code.
        Intent intent = new Intent(this, BloodGlucose_DeviceDetectionActivity.class);
        intent.putExtra("deviceType", type);
        intent.putExtra("deviceDisplayName", deviceDisplayName);
        intent.putExtra("deviceMacAddress", deviceMacAddress);
        Log.d(TAG, "deviceMacAddress=" + deviceMacAddress);
        intent.putExtra("type", 1);
        intent.putExtra("state", TimeTypeUtils.getSelectState(dv_type));
        intent.putExtra("deviceName", deviceName);
        startActivityForResult(intent, 0);
    }

    // 获取设备连接时的状态
    private void getBLEStateString(int type) {
        // The field is logged, but the text is chosen from the argument; codes outside 1 to 5
        // leave the text unchanged.
        Log.d(TAG, "BLE_conn_state=" + BLE_conn_state);
        if (type == 1) {
            tv_device_describe.setText(getResources().getString(R.string.bloodGlucose_devices_conns));
        } else if (type == 2) {
            tv_device_describe.setText(getResources().getString(R.string.bloodGlucose_devices_ble_conned));
        } else if (type == 3) {
            tv_device_describe.setText(getResources().getString(R.string.bloodGlucose_devices_ble_closed));
        } else if (type == 4) {
            tv_device_describe.setText(getResources().getString(R.string.bloodGlucose_devices_no));
        } else if (type == 5) {
            tv_device_describe.setText(getResources().getString(R.string.bloodGlucose_devices_ble_init));
        }
    }


    /**
     * Created as a field on the main thread, so handleMessage runs there even for messages from
     * the watchdog thread, the network callbacks and the receiver.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Success and failure of the upload both show a toast, hide the progress dialog
                // and close the screen.
                case MSG_UPDATE_SUCCESS:
                    UIHelper.showToast(BloodGlucoseActivity.this, R.string.app_update_data_success, Gravity.BOTTOM);
                    BloodGlucoseActivity.this.hideProgressDialog(false, false);
                    BloodGlucoseActivity.this.finish();
                    break;
                case MSG_UPDATE_FAIL:
                    UIHelper.showToast(BloodGlucoseActivity.this, R.string.app_update_data_fail, Gravity.BOTTOM);
                    BloodGlucoseActivity.this.hideProgressDialog(false, false);
                    BloodGlucoseActivity.this.finish();
                    break;
                case MSG_UPDATE_DATA:
                    // An existing reading at the same time only gives a toast; nothing is saved
                    // and the screen stays open.
                    UIHelper.showToast(BloodGlucoseActivity.this, R.string.blood_record_update_toast, Gravity.BOTTOM);
                    break;
                case MSG_SAVE_SUCCESS:
                    UIHelper.showToast(BloodGlucoseActivity.this, R.string.save_success, Gravity.BOTTOM);
                    BloodGlucoseActivity.this.hideProgressDialog(false, false);
                    BloodGlucoseActivity.this.finish();
                    break;
                case MSG_SWITCH_TO_AUDIO:{
                    //语音提示
                    Intent intent;
                    // UtilityBase.isPlug picks between the two audio screens; both get the
                    // device-mode type and type 1, and their results reach onActivityResult.
                    if(UtilityBase.isPlug()){
                        intent = new Intent(BloodGlucoseActivity.this,BloodGlucose_AudioDeviceActivity.class);
                    }else{
                        intent = new Intent(BloodGlucoseActivity.this,BloodGlucose_AudioDeviceTextActivity.class);
                    }
                    intent.putExtra("state",TimeTypeUtils.getSelectState(dv_type));
                    intent.putExtra("type",1);
                    startActivityForResult(intent, 0);
                    break;}
                case MSG_BLE_CONN_NO_DEVICE:
                    // Lets the watchdog thread change the status text on the main thread.
                    getBLEStateString(BLE_conn_state);
                    break;
            }
        }
    };


    private void setBLE_state_no_device() {
        // A new thread is started on each onResume. After 15 s it changes the state from 1 to 4
        // and posts MSG_BLE_CONN_NO_DEVICE; any other state, such as 3 after Bluetooth was turned
        // off, is left as it is.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(15000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (BLE_conn_state == 1) {
                    BLE_conn_state = 4;
                    handler.sendEmptyMessage(MSG_BLE_CONN_NO_DEVICE);
                }
            }
        }).start();
    }

    /**
     * 获取设备
     */
    private void getDevice() {
        // Switches the screen to device mode: it hides the keyboard, highlights the device tab,
        // greys the date and time, and makes them unclickable. It also sets the label that onClick
        // and showState read as the device-mode marker, then shows the dv_* values.
        closeInputMethod();
        tv_device.setBackground(getResources().getDrawable(R.color.color_transparent));
        tv_input.setBackground(getResources().getDrawable(R.drawable.btn_grey_background));
        tv_device.setTextColor(getResources().getColor(R.color.color_red_59));
        tv_input.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.lib_color_black));
        iv_calendar.setBackground(getResources().getDrawable(R.drawable.btn_time_grey));
        tv_calendar.setTextColor(getResources().getColor(R.color.color_black_dialog));
        iv_drop_calendar.setVisibility(View.GONE);
        tv_clock.setTextColor(getResources().getColor(R.color.color_black_dialog));
        iv_drop_clock.setVisibility(View.GONE);
        tv_cancel.setText(getResources().getString(R.string.bloodGlucose_device_good));
        iv_more.setVisibility(View.VISIBLE);
        tv_help.setVisibility(View.VISIBLE);
        tv_help.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //date
        tv_calendar.setText(dv_calendar);
        //time
        tv_clock.setText(dv_time);
        //type
        tv_type.setText(dv_type);
        ll_device.setVisibility(View.VISIBLE);
        rl_input.setVisibility(View.GONE);
        ll_time_calendar.setClickable(false);
        ll_time_clock.setClickable(false);
        tv_help.setClickable(true);
        // A meter that connected while manual mode was showing opens the detection screen now, and
        // only once.
        if (isBLE_Device_conned) {
            isBLE_Device_conned = false;
            showIntent(deviceName, deviceDisplayName, deviceMacAddress);
        }
    }

    /**
     * 手动输入
     */
    private void getInput() {
        // Switches the screen to manual mode. It clears the value field, makes date and time
        // clickable, shows the input_* values, and sets the bloodGlucose_cancel label that marks
        // manual mode elsewhere.
        tv_device.setBackground(getResources().getDrawable(R.drawable.btn_grey_left_background));
        tv_input.setBackground(getResources().getDrawable(R.color.color_transparent));
        tv_device.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.lib_color_black));
        tv_input.setTextColor(getResources().getColor(R.color.color_red_59));
        iv_calendar.setBackground(getResources().getDrawable(R.drawable.btn_time_red));
        tv_calendar.setTextColor(getResources().getColor(R.color.color_red_59));
        iv_drop_calendar.setVisibility(View.VISIBLE);
        tv_clock.setTextColor(getResources().getColor(R.color.color_red_59));
        iv_drop_clock.setVisibility(View.VISIBLE);
        //清空Input
        et_input.setText("");
        tv_cancel.setText(getResources().getString(R.string.bloodGlucose_cancel));
        iv_more.setVisibility(View.GONE);
        tv_help.setVisibility(View.INVISIBLE);
        //date
        tv_calendar.setText(input_calendar);
        //time
        tv_clock.setText(input_tmie);
        //type
        tv_type.setText(input_type);
        ll_device.setVisibility(View.GONE);
        rl_input.setVisibility(View.VISIBLE);
        ll_time_calendar.setClickable(true);
        ll_time_clock.setClickable(true);
        tv_help.setClickable(false);
    }

    /**
     * 时间Calendar选择
     */
    private void showDatePicker() {
        // The picker starts at the date now shown; datePickerOnPositiveListener checks and stores
        // the choice.
        Date date = DateUtilBase.dateFromString(tv_calendar.getText().toString().trim(), "yyyy-MM-dd");
        MyDialog dialog = new MyDialog(BloodGlucoseActivity.this)
                .setTitle(R.string.blood_pressure_check_date)
                .setIcon(R.drawable.dialog_title_icon)
                .setDateTimePicker(date, DateType.YEAR_MONTH_DAY)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(com.selritia.device.R.string.ok, datePickerOnPositiveListener);
        dialog.create(null).show();
    }

    /**
     * 时间Calendar选择
     */
    private void showTimePicker() {
        // The picker starts at the time now shown; timePickerOnPositiveListener checks it against
        // the shown date.
        Date date = DateUtilBase.dateFromString(tv_clock.getText().toString().trim(), "HH:mm");
        MyDialog dialog = new MyDialog(BloodGlucoseActivity.this)
                .setTitle(R.string.blood_pressure_check_time)
                .setIcon(R.drawable.dialog_title_icon)
                .setTimePicker(date)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(com.selritia.device.R.string.ok, timePickerOnPositiveListener);
        dialog.create(null).show();
    }

    /**
     * 时间State选择
     */
    private void showState() {
        ListView listView = new ListView(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(BloodGlucoseActivity.this, R.layout.list_item, R.id.list_item_tv, mList);
        listView.setAdapter(adapter);
        final MyDialog dialog = new MyDialog(BloodGlucoseActivity.this)
                .addView(listView);
        dialog.create(null).show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // The chosen type is stored for the current mode only, so each mode keeps its own
                // selection.
                String state = mList.get(position);
                if (tv_cancel.getText().toString().equals(getResources().getString(R.string.bloodGlucose_cancel))) {
                    input_type = state;
                } else {
                    dv_type = state;
                }
                tv_type.setText(state);
                dialog.dismiss();
            }
        });
    }

    /**
     * 数据保存
     */
    private void saveBloodData() {
        String bloodValuestr = et_input.getText().toString().trim();
        // An empty field only shows a toast.
        if (StringUtilBase.stringIsEmpty(bloodValuestr)) {
            UIHelper.showToast(BloodGlucoseActivity.this, R.string.blood_record_input_value_info, Gravity.BOTTOM);
        } else {
            // Values above 33.3 or below 1.1 are not saved: inputNum puts the bound into the field
            // with a toast, and the user must press save again. For example, typing 40 leaves 33.3
            // in the field and saves nothing until the next press.
            if (Double.parseDouble(bloodValuestr.toString()) > 33.3) {//增加数据验证      最大血糖为33.3
                inputNum(bloodValuestr);
            } else if (Double.parseDouble(bloodValuestr.toString()) < 1.1) {//增加数据验证    最小血糖为1.1
                inputNum(bloodValuestr);
            } else {
                // The timestamp is built from the shown date and time texts, joined as "yyyy-MM-dd
                // HH:mm" and parsed in the default time zone.
                String bloodCheckTime = tv_calendar.getText().toString().trim()
                        + " "
                        + tv_clock.getText().toString().trim();

                String bloodCheckDate = tv_calendar.getText().toString().trim();
                // 得到状态的int值
                int state = TimeTypeUtils.getSelectState(tv_type.getText().toString().trim());

                long bloodTime = 0;
                try {
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(bloodCheckTime);
                    bloodTime = date.getTime();

                    new SaveDataTask(Double.parseDouble(bloodValuestr), bloodCheckDate, bloodTime, state).execute();

                } catch (ParseException e) {
                    e.printStackTrace();
                    LogUtilBase.LogD(TAG, "parse bloodTime error");
                }
            }
        }
    }

    //对于输入不正确的进行改正
    private String inputNum(String s) {
        // Replaces a value above 33.3 or below 1.1 with that bound in both the field and the
        // returned string, with a matching toast; values in range come back unchanged.
        if (Double.parseDouble(s.toString()) > 33.3) {
            s = "33.3";
            et_input.setText("33.3");
            UIHelper.showToast(BloodGlucoseActivity.this, R.string.blood_value_highest, Gravity.BOTTOM);
        } else if (Double.parseDouble(s.toString()) < 1.1) {
            s = "1.1";
            et_input.setText("1.1");
            UIHelper.showToast(BloodGlucoseActivity.this, R.string.blood_value_lowest, Gravity.BOTTOM);
        }
        return s;
    }

    /**
     * 日期选择确定监听
     */
    private View.OnClickListener datePickerOnPositiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WheelView wv_year = (WheelView) v.findViewById(R.id.year);
            WheelView wv_month = (WheelView) v.findViewById(R.id.month);
            WheelView wv_day = (WheelView) v.findViewById(R.id.day);
            String parten = "00";
            DecimalFormat decimal = new DecimalFormat(parten);
            // Year index plus 1900 is added as numbers before the string concatenation starts;
            // month and day indexes are zero based, so items 0 and 4 give "01" and "05" after
            // two-digit padding.
            String text = wv_year.getCurrentItem() + 1900 + "-" + decimal.format(wv_month.getCurrentItem() + 1) + "-" + decimal.format(wv_day.getCurrentItem() + 1);
            Date date = DateUtilBase.dateFromString(text, "yyyy-MM-dd");
            Date currentDate = new Date(System.currentTimeMillis());
            // The picked day is parsed as midnight, so today passes and only a later day is
            // refused with a toast.
            if (date.after(currentDate)) {
                UIHelper.showToast(BloodGlucoseActivity.this, R.string.blood_record_after_date, Gravity.BOTTOM);
            } else {
                // Only manual mode can open this picker, so only input_calendar is updated.
                input_calendar = text;
                tv_calendar.setText(text);
            }
        }
    };

    /**
     * 时间选择确定监听
     */
    private View.OnClickListener timePickerOnPositiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WheelView wv_hour = (WheelView) v.findViewById(R.id.hour);
            WheelView wv_minute = (WheelView) v.findViewById(R.id.minute);
            String parten = "00";
            DecimalFormat decimal = new DecimalFormat(parten);
            // Hour and minute indexes are used as they are, padded to two digits: items 7 and 5
            // give "07:05".
            String text = decimal.format(wv_hour.getCurrentItem()) + ":" + decimal.format(wv_minute.getCurrentItem());
            String timeStr = tv_calendar.getText().toString().trim();
            timeStr += " " + text;
            // The time is checked together with the shown date, so a later hour is refused only
            // when that date is today.
            Date date = DateUtilBase.dateFromString(timeStr, "yyyy-MM-dd HH:mm");
            Date currentDate = new Date(System.currentTimeMillis());
            if (date.after(currentDate)) {
                UIHelper.showToast(BloodGlucoseActivity.this, R.string.blood_record_after_date, Gravity.BOTTOM);
            } else {
                input_tmie = text;
                tv_clock.setText(text);
            }
        }
    };

    /**
     * 关闭输入法软键盘

     */
    private void closeInputMethod() {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the device tab, which belongs to the same window as the value
        // field.
        imm.hideSoftInputFromWindow(tv_device.getWindowToken(), 0);
    }

    /**
     * 打开输入法软键盘

     */
    private void showInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Requests the keyboard for the value field when the input area is tapped.
        imm.showSoftInput(et_input, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        et_input.setFocusable(true);

    }

    /**
     * 同步成功刷新界面
     *
     */
    private void RequestComplete(String body) {
        // Called from the network callback thread; the body is ignored and only the success
        // message is posted.
        Message msg = new Message();
        msg.what = MSG_UPDATE_SUCCESS;
        handler.sendMessage(msg);
    }

    /**
     * 同步失败刷新界面

     */
    private void RequestError(IOException e) {
        // The exception is ignored; only the failure message is posted, and the handler then
        // closes the screen.
        Message msg = new Message();
        msg.what = MSG_UPDATE_FAIL;
        handler.sendMessage(msg);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    //手动输入数据时，限制在两位数上
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 输入完成后开始判断输入未知
        if (!TextUtils.isEmpty(s)) {
            //当第一位发现.时去掉 或则小数点去掉
            if (s.toString().startsWith(".") || s.toString().startsWith("0")) {
                et_input.setText(null);
            } else if (s.toString().contains(".")) {
                // Length filters allow one digit after the point: with the point at index 1 the
                // field holds at most 3 characters, as in "5.6", and with the point at index 2 at
                // most 4, as in "12.3". Each call replaces the earlier filter.
                int index = s.toString().indexOf(".");
                if (index == 1) {
                    et_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                } else if (index == 2) {
                    et_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                }
            }
        }
    }


    @Override
    public void afterTextChanged(Editable s) {

    }

    //保存数据进行实现
    private class SaveDataTask extends AsyncTask<Void, Void, Object[]> {
        /**
         * Holds the value, the date text, the time in milliseconds and the state code passed in by
         * saveBloodData.
         */
        private double mDoubleResult = 0;
        private long mTime = 0;
        private String mDate = "";
        private int mState;

        public SaveDataTask(double tempDouble, String date, long time, int state) {
            mDoubleResult = tempDouble;
            mTime = time;
            mDate = date;
            mState = state;
        }

        @Override
        protected Object[] doInBackground(Void... params) {
            LogUtilBase.LogD(TAG, "save task on background mDoubleResult" + mDoubleResult);

            Glucose glucose = new Glucose(null);
            // 血糖枚举 = 15
            glucose.setCode(15);
            // Dividing by 1000 and multiplying again drops the milliseconds, so 1234567 ms becomes
            // 1234000 ms. The lookup below uses the same rounded time.
            glucose.setTime(mTime / 1000 * 1000);
            glucose.setCheckTimeFlag(mTime / 1000 * 1000);
            glucose.setType(1);
            glucose.setDataType(HealthDataConst.EnuoDeviceDataTypeiOSWaigua);
            glucose.setValue(mDoubleResult);
            glucose.setState(mState);
            glucose.setUid(LoginUtil.getLoginUid(BloodGlucoseActivity.this));
            glucose.setTemperature(23.0);
            // 10为新增状态
            glucose.setUpdateState(10);
            glucose.setDateStr(mDate);
            // The record time is the moment of saving, also rounded to whole seconds.
            glucose.setTimeFlag(System.currentTimeMillis() / 1000 * 1000);
            glucose.setTestType(1);

            //查询本地数据库是否存在该数据
            Glucose glucose_query = HealthDataModule.getInstance(null).queryGlucoseLT1Min(LoginUtil.getLoginUid(BloodGlucoseActivity.this), mTime / 1000 * 1000);

            if (null != glucose_query) {
                handler.obtainMessage(MSG_UPDATE_DATA, glucose).sendToTarget();
                //todo 更新的功能没做 ---------

            } else {
                // Locking on the class object makes the local insert and the start of the upload
                // run one task at a time.
                synchronized (BloodGlucoseActivity.class) {
                    HealthDataModule.getInstance(null).insertGlucoseData(glucose);

                    //执行插入血糖数据，联网操作
                    DataNetWorkModule.getInstance().postGlucoseData(glucose, new BaseNetWorkModule.ResultCallback() {
                        @Override
                        public void onFailure(IOException e) {
                            RequestError(e);
                        }

                        @Override
                        public void onResponse(String body) {
                            RequestComplete(body);
                        }
                    });
                }
            }
            // The result is not used; onPostExecute only logs.
            return new Object[]{null};
        }

        @Override
        protected void onPostExecute(Object[] obj) {
            LogUtilBase.LogD(TAG, "save task on post");
        }

    }


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The headset plug broadcast reports 1 in "state" when a headset is plugged in and 0
            // when it is removed; only the plug-in event opens the audio screen through the
            // handler.
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {

                } else if (intent.getIntExtra("state", 0) == 1) {
                    // 转到语音测量界面
                    Log.d(TAG, " receive earphone");
                    handler.sendEmptyMessage(MSG_SWITCH_TO_AUDIO);
                }
            }
        }

    };
}
