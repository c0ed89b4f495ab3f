/*
 * Drives one blood pressure measurement on the Bluetooth device whose address arrives in the
 * launching intent, and shows the live cuff value and the button state. onResume looks the device
 * up in BleDeviceManager, picks one of two layouts by the device name prefix, and registers
 * manager and device callbacks in initWithBP. onPause cancels the watchdog, removes those
 * callbacks, stops a running test unless a result was delivered, and disables scanning. The start
 * button's tag holds a three-state machine (start, prepare, stop): the click handler reads it and
 * the send*UI methods write it. A single Timer watchdog returns the screen to idle when progress
 * values stop arriving, and a final result opens the detail screen.
 */
package com.zalvilix.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.widget.MyDialog;
import com.evnemex.comm.mylibrary.BTClassicDevice;
import com.evnemex.comm.mylibrary.BleDevice;
import com.evnemex.comm.mylibrary.BleDeviceManager;
import com.evnemex.comm.mylibrary.NativeDevice.BleNativeEnuoBPDevice;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BloodPressure_DeviceDetectionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These values are stored as the start button's tag. onClick reads the tag to choose start,
     * stop or the prepare toast, and sendPrepareTestUI, sendStartTestUI and sendStopTestUI each
     * rewrite it together with the label.
     */
    private final static int TAG_BTN_START_TEST   = 10;
    private final static int TAG_BTN_STOP_TEST    = 11;
    private final static int TAG_BTN_PREPARE_TEST = 12;

    String TAG = "BP_DEVICE_DETECT_ACTIVITY";

    private TextView tv_title;
    private ImageView mPangaoImageView;
    private ImageView mMaiBoboImageView;
    private LinearLayout mInfoLayout;
    private TextView tv_warn_prompt_content2;
    private TextView mValueTextView;
    private Button mBackBtn;
    private Button mStartBtn;
    private TextView mSelectTextView;
    
    /**
     * The field is static, so the address outlives this instance: a later launch without the
     * "deviceMacAddress" extra reuses the last address given.
     */
    public static String deviceMacAddress;
    
    /**
     * Looked up again on every onResume in initView. It is null after a failed lookup, and then
     * onPause skips all cleanup.
     */
    private BleDevice mBPDevice = null;
    /**
     * Set just before the detail screen opens from onResult, so the onPause that follows sends no
     * stop command; onResume resets it.
     */
    private boolean mIsResult   = false;
    private boolean mIsReceivedBP = false;
    private long mLastBPTimestamp = 0;
    /**
     * At most one watchdog runs at a time. Every place that schedules one first cancels and drops
     * the previous one, and each timeout handler resets the screen to idle.
     */
    private Timer mCountTimer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bloodpressure_device_detection);

        // Keeps the display awake during a measurement. onPause clears the flag only when a device
        // was found, and onResume adds it back.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        tv_title = (TextView) findViewById(R.id.tv_title);
        mPangaoImageView = (ImageView) this.findViewById(R.id.image_device_bp_clink);
        mMaiBoboImageView = (ImageView) this.findViewById(R.id.image_device_bp_mbb);
        mInfoLayout = (LinearLayout) this.findViewById(R.id.ll_warm_prompt);
        tv_warn_prompt_content2 = (TextView) findViewById(R.id.tv_warn_prompt_content2);
        mValueTextView = (TextView) this.findViewById(R.id.textview_bp_value);
        // The value text stays hidden until a test starts; showTextViewValue reveals it.
        mValueTextView.setVisibility(View.INVISIBLE);
        mStartBtn = (Button) this.findViewById(R.id.btn_device_start_test);
        mStartBtn.setOnClickListener(this);
        mStartBtn.setTag(TAG_BTN_START_TEST);
        mBackBtn = (Button) this.findViewById(R.id.btn_back);
        mBackBtn.setOnClickListener(this);
        mSelectTextView = (TextView) this.findViewById(R.id.tv_changeDevice);
        // Shown only when onUpdateDeviceList reports two or more devices.
        mSelectTextView.setVisibility(View.INVISIBLE);
        mSelectTextView.setOnClickListener(this);

        Intent intent = this.getIntent();
        String tempMacAddress = intent.getStringExtra("deviceMacAddress");
        // A null extra leaves the static address as it was instead of clearing it.
        if(tempMacAddress != null){
            deviceMacAddress = tempMacAddress;
        }
    }

    public void onResume() {
        super.onResume();

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mIsResult = false;
        // initView re-registers the callbacks that onPause removed, so every return to this screen
        // binds them again.
        initView();
    }

    public void onPause() {
        super.onPause();

        // Cancelled first so that no timeout can post a UI reset after the screen has been left.
        if(mCountTimer != null){
            mCountTimer.cancel();
            mCountTimer.purge();
            mCountTimer = null;
        }

        // All unbinding is skipped when initView found no device, because nothing was registered
        // in that case.
        if(mBPDevice != null) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mBPDevice.setDeviceCallback(null);
            mBPDevice.setNativeDeviceCallback(null);
            BleDeviceManager.get(null).setStatusCallback(null);
            BleDeviceManager.get(null).setUpdateDeviceListCallback(null);
            // After onResult the test has already finished, so only an interrupted measurement
            // gets a stop command.
            if(!mIsResult) {
                sendStopTest();
            }
            
            BleDeviceManager.get(null).disableBleScan();
        }
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        // The lookup uses the static address. If the manager does not hold that device, the screen
        // closes at once with code 104, the same code its other early exits use.
        mBPDevice = BleDeviceManager.get(null).getDevice(deviceMacAddress);
        Log.i(TAG, "BPDevice start test" + deviceMacAddress);
        if(mBPDevice == null){
            Log.i(TAG, "BPDevice is null");
            setResult(104);
            finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
            return;
        }
        
        String deviceName = mBPDevice.getDeviceName();
        Log.i(TAG, deviceName);
        // Names starting "ClinkBlood" get the showPangaoUI layout; every other name, including
        // "RBP" ones, gets showMaiboboUI.
        if(deviceName.startsWith("ClinkBlood")){
            showPangaoUI();
        }else{
            showMaiboboUI();
        }
        // Runs only after the null check, since initWithBP dereferences mBPDevice; the displayed
        // value is reset to "000" afterwards.
        initWithBP();
        clearBloodPreValue();
    }

    private void showPangaoUI(){
        tv_title.setText(this.getResources().getString(R.string.pressure_pangao));
        mPangaoImageView.setVisibility(View.VISIBLE);
        mMaiBoboImageView.setVisibility(View.INVISIBLE);
        mInfoLayout.setVisibility(View.VISIBLE);
        tv_warn_prompt_content2.setText(this.getResources().getString(R.string.bloodpressure_device_conn_measurement2_pangao));
    }
    private void showMaiboboUI(){
        tv_title.setText(this.getResources().getString(R.string.pressure_maibobo));
        mPangaoImageView.setVisibility(View.INVISIBLE);
        mMaiBoboImageView.setVisibility(View.VISIBLE);
        mInfoLayout.setVisibility(View.VISIBLE);
        tv_warn_prompt_content2.setText(this.getResources().getString(R.string.bloodpressure_device_conn_measurement2_maibobo));
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "on activity_result");
        // Codes 104, 105 and 106 from a child screen are passed on to this screen's caller, which
        // then closes. Any other code leaves this screen open. Only 104 closes without the slide
        // animation.
        if (resultCode == 104) {
            Log.i(TAG, "on activity_result1" + resultCode);
            setResult(104);
            finish();
        }else  if(resultCode == 105) {
            setResult(105);
            Log.i(TAG, "on activity_result2" + resultCode);
            finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
        }else  if(resultCode == 106) {
            setResult(106);
            Log.i(TAG, "on activity_result3" + resultCode);
            finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
        }
    }

    @Override
    public void onBackPressed() {
        // The label differs from the literal start text whenever a test is preparing or running,
        // so back asks for confirmation instead of closing.
        if(!mStartBtn.getText().toString().equals("开始测量")) {
            backMainViewDialog();
        }else {
            System.out.println("按下了back键   onBackPressed()");
            setResult(104);
            finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
        }
    }

    public void onClick(View v) {
        int tag = 0;
        switch (v.getId()) {
            case R.id.btn_back:
                if(!mStartBtn.getText().toString().equals("开始测量")) {
                    backMainViewDialog();
                }else{
                    setResult(104);
                    finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
                }
                break;
            case R.id.tv_changeDevice:
                // isAllowOperator is true only in the idle state, so the device chooser cannot be
                // opened during a measurement.
                if(!isAllowOperator()) {
                    UIHelper.showToast(this, "测量过程中,不能切换设备.", Gravity.BOTTOM);
                    break;
                }

                Intent intent = new Intent(this, BloodPressure_DeviceChooseActivity.class);
                // Request code 0; its result codes are handled in onActivityResult along with
                // those from the detail screen.
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_device_start_test:
                // The tag is always one of the three TAG_BTN values, set in onCreate or in the
                // send*UI methods; the Integer cast unboxes it.
                tag = (Integer) v.getTag();
                if (tag == TAG_BTN_START_TEST) {
                    sendStartTest();
                } else if (tag == TAG_BTN_STOP_TEST) {
                    sendStopTest();
                } else if (tag == TAG_BTN_PREPARE_TEST) {
                    showPrepareInfo();
                }
                break;
            default :
                break;
        }
    }
    
    /**
     * The positive button closes with 104 whatever the test state; as the screen pauses, onPause
     * sends the stop command because mIsResult is still false. The negative handler does nothing
     * itself.
     */
    private void backMainViewDialog() {
        MyDialog dialog = new MyDialog(this);
        dialog.setTitle(R.string.dialog_toast_title)
            .setMessage(R.string.bp_out_content)
            .setPositiveButton(R.string.bp_force_cancel, new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    setResult(104);
                    finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
                }
            })
            .setNegativeButton(R.string.bp_cancel, new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {

                }
            }).create(null).show();
    }

    /**
     * The old watchdog and display are cleared before either path starts. "RBP" devices go through
     * BTClassicDevice, start directly and switch straight to the stop button. All other devices
     * only ask for the battery level here, and onPower decides whether to send the real start
     * command, so the button shows the prepare state in the meantime.
     */
    private void sendStartTest() {
        String deviceName = mBPDevice.getDeviceName();
        clearCounterTimer();
        clearBloodPreValue();
        if(deviceName.startsWith("RBP")) { //经典蓝牙设备
            sendBTStartTest();
            sendStartTestUI();
        }else {                          //low energy 设备
            sendBleStartTest();
            sendPrepareTestUI();
        }
    }

    /**
     * Only names starting "RBP" or "ClinkBlood" send a stop; any other name only drops the
     * watchdog.
     */
    public void sendStopTest() {
        String deviceName = mBPDevice.getDeviceName();
        clearCounterTimer();
        if(deviceName.startsWith("RBP")) {
            sendBTStopTest();
            // The UI reset waits 500 ms after the classic stop command. This one-shot timer
            // cancels itself inside run so its thread ends. The UI work is posted to the main
            // thread because a TimerTask runs on the timer's own thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    BloodPressure_DeviceDetectionActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendStopTestUI();
                        }
                    });
                }
            }, 500);
        }else if(deviceName.startsWith("ClinkBlood")) {
            // No UI change happens here; the button and value are reset when onStopTest or onError
            // arrives.
            sendBleStopTest();
        }
    }

    private void showPrepareInfo(){
        // Shown when the button is in the prepare state, where a click cannot stop the test.
        UIHelper.showToast(this, "现阶段无法停止测量,请稍后", Gravity.BOTTOM);
    }

    //经典蓝牙设备
    private void sendBTStartTest(){
        // The cast holds for devices reached through the "RBP" branches of sendStartTest and
        // sendStopTest.
        BTClassicDevice device = (BTClassicDevice) mBPDevice;
        device.sendStartTest();
    }

    //low energy 设备
    private void sendBleStartTest(){
        // Starts the low-energy sequence: the battery request leads to onPower, which sends the
        // actual start.
        BleNativeEnuoBPDevice nativeDevice = (BleNativeEnuoBPDevice)mBPDevice.getNativeDevice();
        nativeDevice.sendGetBatteryValue();
    }

    public void sendBleStopTest(){
        BleNativeEnuoBPDevice nativeDevice = (BleNativeEnuoBPDevice)mBPDevice.getNativeDevice();
        nativeDevice.sendStopTest();
    }

    public void sendBTStopTest(){
        BTClassicDevice device = (BTClassicDevice) mBPDevice;
        device.sendBTStopTest();
    }

    /**
     * Measuring view: both device images and the instruction block are hidden, so only the running
     * value shows.
     */
    private void showTextViewValue() {
        mMaiBoboImageView.setVisibility(View.INVISIBLE);
        mPangaoImageView.setVisibility(View.INVISIBLE);
        mInfoLayout.setVisibility(View.INVISIBLE);
        mValueTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the device image but not the instruction block; sendStopTestUI then calls
     * showPangaoUI or showMaiboboUI, which bring that block back.
     */
    private void showBPInfoView() {
        if(mBPDevice != null) {
            mValueTextView.setVisibility(View.INVISIBLE);
            if(mBPDevice.getDeviceName().startsWith("ClinkBlood")) {
                mMaiBoboImageView.setVisibility(View.INVISIBLE);
                mPangaoImageView.setVisibility(View.VISIBLE);
            }else {
                mMaiBoboImageView.setVisibility(View.VISIBLE);
                mPangaoImageView.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Prepare state: the value is visible and the button is enabled, but its tag makes a click
     * only show a toast.
     */
    private void sendPrepareTestUI(){
        showTextViewValue();
        mStartBtn.setText("准备测量");
        mStartBtn.setTag(TAG_BTN_PREPARE_TEST);
        mStartBtn.setEnabled(true);
    }

    //发送开始测量页面值
    private void sendStartTestUI(){
        showTextViewValue();
        mStartBtn.setText(R.string.blood_pressure_stop_test);
        mStartBtn.setTag(TAG_BTN_STOP_TEST);
        mStartBtn.setEnabled(true);
    }

    //发送结束测量页面值
    private void sendStopTestUI(){
        // The order matters: showBPInfoView hides the value first, then the per-device method
        // resets the title, image and instruction text.
        showBPInfoView();
        mStartBtn.setText(R.string.blood_pressure_start_test);
        mStartBtn.setTag(TAG_BTN_START_TEST);
        mStartBtn.setEnabled(true);
        if(mBPDevice != null) {
            String deviceName = mBPDevice.getDeviceName();
            Log.i(TAG, deviceName);
            if(deviceName.startsWith("ClinkBlood")){
                showPangaoUI();
            }else{
                showMaiboboUI();
            }
        }
    }

    public void clearBloodPreValue() {
        // Three zeros match the "%03d" width used for progress values.
        mValueTextView.setText("000");
    }

    public void initWithBP(){
        // Scanning is enabled here and disabled again in onPause.
        BleDeviceManager.get(null).enableBleScan();
        BleDeviceManager.get(null).setStatusCallback(new BleDeviceManager.BTStatusCallback() {
            @Override
            public void turnOnBT() {

            }

            @Override
            public void turningOnBT() {

            }

            @Override
            public void turnOffBT() {
                // Turning Bluetooth off closes the screen with 104, the same as a device
                // disconnect.
                UIHelper.showToast(BloodPressure_DeviceDetectionActivity.this, "蓝牙断开", Gravity.BOTTOM);
                setResult(104);
                finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
            }
        });

        mBPDevice.setNativeDeviceCallback(new BleNativeEnuoBPDevice.BleNativeRBPDeviceCallback() {
            @Override
            public void onPower(BleDevice device, int power) {
                // onPower arrives after the battery request from sendBleStartTest. At 50 or more
                // it sends the real start command: for example, 49 shows a toast and resets the
                // button, while 50 starts the test.
                Log.i(TAG, "power:" + power);
                // Below 50 the test is not started, and the button returns to idle.
                if(power < 50) {
                    UIHelper.showToast(BloodPressure_DeviceDetectionActivity.this, R.string.blood_pressure_device_no_power, Gravity.BOTTOM);
                    sendStopTestUI();
                }else{
                    BleNativeEnuoBPDevice nativeDevice = (BleNativeEnuoBPDevice)mBPDevice.getNativeDevice();
                    nativeDevice.sendStartTest();
                }
            }

            @Override
            public void onProgressValue(BleDevice device, Map<String, String> value) {
                mLastBPTimestamp = System.currentTimeMillis();
                Log.i(TAG, "value:"+value.get("value"));
                // Each progress value is parsed as an integer and padded to three digits, so "85"
                // shows as "085"; a non-numeric value makes parseInt throw.
                mValueTextView.setText(String.format("%03d", Integer.parseInt(value.get("value"))));
                sendStartTestUI();
                // Each value restarts a 6000 ms watchdog. If no further value arrives within 6
                // seconds, the screen returns to idle with "000".
                if(mCountTimer != null) {
                    mCountTimer.cancel();;
                    mCountTimer.purge();
                    mCountTimer = null;
                }
                mCountTimer = new Timer();
                mCountTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Log.i(TAG, "长时间没有收到过程数据,错误");
                        if(BloodPressure_DeviceDetectionActivity.this != null) {
                            BloodPressure_DeviceDetectionActivity.this.runOnUiThread(new Runnable(){

                                @Override
                                public void run() {
                                    UIHelper.showToast(BloodPressure_DeviceDetectionActivity.this, "长时间没有收到过程数据", Gravity.BOTTOM);
                                    sendStopTestUI();
                                    clearBloodPreValue();
                                }
                            });
                        }
                    }
                }, 6000);
            }

            @Override
            public void onError(BleDevice device, Map<String, String> error) {
                // Shows the map's "error" entry, cancels the watchdog and returns to the idle
                // layout with a cleared value.
                UIHelper.showToast(BloodPressure_DeviceDetectionActivity.this, error.get("error"), Gravity.CENTER);
                if(mCountTimer != null) {
                    mCountTimer.cancel();
                    mCountTimer.purge();
                    mCountTimer = null;
                }

                String deviceName = device.getDeviceName();
                Log.i(TAG, deviceName);
                if(deviceName.startsWith("ClinkBlood")){
                    showPangaoUI();
                }else{
                    showMaiboboUI();
                }

                clearBloodPreValue();
                sendStopTestUI();
            }

            @Override
            public void onResult(BleDevice device, Map<String, String> result) {
                if(mCountTimer != null) {
                    mCountTimer.cancel();
                    mCountTimer.purge();
                    mCountTimer = null;
                }
                Intent intent = new Intent(BloodPressure_DeviceDetectionActivity.this, BloodPressureDataDetailActivity.class);
                // pul, dia and sys are parsed from the result map and passed on as ints; a missing
                // or non-numeric entry makes parseInt throw here.
                int pul = Integer.parseInt(result.get("pul"));
                int dia = Integer.parseInt(result.get("dia"));
                int sys = Integer.parseInt(result.get("sys"));
                intent.putExtra("pul", pul);
                intent.putExtra("dia", dia);
                intent.putExtra("sys", sys);
                intent.putExtra("deviceName", device.getDeviceName());
                intent.putExtra("auto_test", true);
                // Set before startActivityForResult so that the onPause which follows leaves the
                // device alone. The detail screen's result codes arrive in onActivityResult under
                // request code 1.
                mIsResult = true;
                startActivityForResult(intent, 1);
            }

            @Override
            public void onStartTest(BleDevice device) {
                String deviceName = device.getDeviceName();
                // "RBP" devices go straight to the stop button. "ClinkBlood" devices enter the
                // prepare state and get a longer 20000 ms watchdog for the first progress value,
                // which onProgressValue then replaces with the 6000 ms one. Other names change
                // nothing.
                if(deviceName.startsWith("RBP")){             //经典蓝牙设备
                    sendStartTestUI();
                }else if(deviceName.startsWith("ClinkBlood")){   //low energy 设备
                    sendPrepareTestUI();
                    if(mCountTimer != null) {
                        mCountTimer.cancel();
                        mCountTimer.purge();
                        mCountTimer = null;
                    }
                    mCountTimer = new Timer();
                    mCountTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Log.i(TAG, "长时间没有收到过程数据,错误");
                            if(BloodPressure_DeviceDetectionActivity.this != null) {
                                BloodPressure_DeviceDetectionActivity.this.runOnUiThread(new Runnable(){

                                    @Override
                                    public void run() {
                                        UIHelper.showToast(BloodPressure_DeviceDetectionActivity.this, "长时间没有收到过程数据", Gravity.BOTTOM);
                                        sendStopTestUI();
                                        clearBloodPreValue();
                                    }
                                });
                            }
                        }
                    }, 20000);
                }
            }

            @Override
            public void onStopTest(BleDevice device) {
                // Stop reported by the device: the watchdog is dropped, the value goes back to
                // "000" and the button back to start.
                if(mCountTimer != null) {
                    mCountTimer.cancel();
                    mCountTimer.purge();
                    mCountTimer = null;
                }

                clearBloodPreValue();
                sendStopTestUI();
            }

            @Override
            public void onStopZero(BleDevice device) {
                // Moves back to the prepare state, where a click shows the wait toast instead of
                // stopping.
                sendPrepareTestUI();
            }

            @Override
            public void onProgressStatus(BleDevice device, BleNativeEnuoBPDevice.BPStatus status) {
            }
        });

        mBPDevice.setDeviceCallback(new BleDevice.BleDeviceCallback() {
            @Override
            public void onGetServices(BleDevice device) {

            }

            @Override
            public void onConnect(BleDevice device) {

            }

            @Override
            public void onDisconnect(BleDevice device) {
                // A lost connection closes the screen with 104 whatever the test state.
                UIHelper.showToast(BloodPressure_DeviceDetectionActivity.this, "蓝牙设备断开", Gravity.BOTTOM);
                setResult(104);
                finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
            }

            @Override
            public void onConnectError(BleDevice device, String error) {

            }
        });

        BleDeviceManager.get(null).setIsStartUpdateDevices(true);
        BleDeviceManager.get(null).setUpdateDeviceListCallback(new BleDeviceManager.UpdateDeviceListCallback() {
            @Override
            public void onUpdateDeviceList(
                    ArrayList<BleDevice> deviceList) {
                // With one device listed the change-device link is hidden; with two or more it is
                // shown.
                if(deviceList.size() < 2) {
                    mSelectTextView.setVisibility(View.INVISIBLE);
                }else {
                    mSelectTextView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void clearCounterTimer() {
        // The current watchdog is cancelled at once, on the calling thread.
        if(mCountTimer != null) {
            mCountTimer.cancel();
            mCountTimer.purge();
            mCountTimer = null;
        }
    }

    private boolean isAllowOperator(){
        // Idle check by label: returns true only while the button text equals the literal start
        // text; onClick and the back handling use the same comparison.
        String name = mStartBtn.getText().toString();
        Log.i(TAG, "button name:" + name);
        return name.equals("开始测量");
    }
}
