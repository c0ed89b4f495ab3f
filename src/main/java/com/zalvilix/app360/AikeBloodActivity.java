/*
 * Runs one measurement session with a Bluetooth meter: it starts BluetoothService, listens for
 * that service's broadcasts, and assembles the incoming data chunks into frames. The "flag" extra
 * picks FLAG_XUETANG or FLAG_XUETONG mode. A frame is accepted only when three checks pass: its
 * CRC matches the check digits, its state bit matches the mode, and its value lies within that
 * mode's limits. An accepted reading fills the result view and builds a MyBlood or MyXueTong
 * record, which the buttons save locally and, when logged in and online, upload through WebApi.
 * Upload outcomes come back through RequestComplete or RequestError and become Handler messages
 * that show toasts and close the screen or move on from it.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.MyBlood;
import com.zalvilix.app360.data.db.MyXueTong;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.service.BluetoothService;
import com.zalvilix.app360.utils.Const;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.SdLocal;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.Reachability;
import com.zalvilix.lib.utils.UtilityBase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import lib.nurse.share.utils.ShareLib;

import org.json.JSONObject;

public class AikeBloodActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener
                                                                 ,View.OnClickListener ,AsyncRequest ,TopBar.OnTopbarRightTextViewListener{
    private static final String TAG = "AikeBloodActivity";
    
    /**
     * Values expected in the "flag" extra; any other value, including the default 0, leaves the
     * screen in neither mode, so every reading is refused with a toast.
     */
    private static final int FLAG_XUETANG = 1;
    private static final int FLAG_XUETONG = 2;
    
    /**
     * Limits on the raw integer from the frame, checked before conversion: in FLAG_XUETONG mode
     * raw 80 shows 8.0 and 81 is refused; in FLAG_XUETANG mode the raw value must be between 10
     * and 600 inclusive.
     */
    private static final int XUETONG_VALUE_MAX = 80;
    private static final int XUETANG_VALUE_MIN = 10;
    private static final int XUETANG_VALUE_MAX = 600;
    
    private TextView mBluetoothStateTV;
    private TextView mBluetoothInfoTV;
    private TextView mReceivedDataValueTV;
    private TextView mXuetongValueTV;
    private TextView mResultUnitTV;
    private LinearLayout mLayoutCheck;
    private RelativeLayout mLayoutResult;
    private LinearLayout mLayoutXuetang;
    private LinearLayout mLayoutXuetong;
    private EditText mContentET;
    private ImageView mDeviceStateImageView;
    
    //有效数据
    private String value;
    /**
     * Text of the frame being assembled; it is reset when a chunk containing "&DZ" arrives and is
     * split on spaces once the frame ends. The field value above holds the accepted reading as
     * text, for the result view and share().
     */
    private StringBuilder mValue;
    /**
     * mFlagCheck, mBloodState and mBloodStateStr are copied from the launching intent in init();
     * the last two are only stored in the record and shown in the unit text and the share text.
     */
    private int mFlagCheck;
    private int mBloodState;
    private String mBloodStateStr;
    /**
     * Set only when a reading is accepted; the save and upload paths in onClick and updateData
     * read it and expect it to exist.
     */
    private MyBlood myBlood;
    private MyXueTong myXueTong;
    
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so an
     * older instance being destroyed does not clear a newer one.
     */
    private static AikeBloodActivity mInstance;
    
    public static AikeBloodActivity getInstance()
    {
        return mInstance;
    }
    
    /**
     * Tag passed with the WebApi upload and compared in RequestComplete and RequestError to
     * recognise this screen's request.
     */
    private final String UPDATE_DATA = "update_data";
    
    /**
     * Message codes handled by mHandler: upload success, upload failure, and local save without
     * upload.
     */
    public final int MSG_UPDATE_SUCCESS = 100;
    public final int MSG_UPDATE_FAIL = 101;
    public final int MSG_SAVE_SUCCESS = 102;

    /**
     * Raw bytes of the current frame in arrival order, used for the CRC and the trailing check
     * digits; cleared together with mValue.
     */
    private ArrayList<Byte> mHexDataList = new ArrayList<Byte>();
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aike);
        mInstance = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Receivers are registered before checkBle(), so the STATE_ON broadcast that follows an
        // enable() request is caught and starts the service. init() also runs before any Bluetooth
        // work, so the views exist when broadcasts arrive.
        initBluetoothFilter();
        init();
        // Bluetooth is only touched when UtilityBase.canBle reports support; otherwise the screen
        // stays on its initial waiting view.
        boolean canBle = UtilityBase.canBle(this);
        if (canBle)
        {
            checkBle();
        }
    }
    
    private void init()
    {
        // Without extras mFlagCheck stays 0: no title is set, and later readings match neither
        // mode.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle)
        {
            mFlagCheck = bundle.getInt("flag");
            mBloodState = bundle.getInt("state");
            mBloodStateStr = bundle.getString("timeState");
        }
        TopBar topBar = (TopBar)findViewById(R.id.aikeTopBar);
        TextView deviceTV = (TextView)findViewById(R.id.device_textview);
        if (mFlagCheck == FLAG_XUETANG)
        {
            topBar.setTopbarTitle("血糖检测");
            deviceTV.setText("怡诺血糖检测仪");
        }
        else if (mFlagCheck == FLAG_XUETONG)
        {
            topBar.setTopbarTitle("血酮检测");
            // The right-hand record entry is shown and listened to only in FLAG_XUETONG mode;
            // onTopbarRightTextViewSelected cannot fire in the other mode.
            topBar.setRightTextView("记录");
            deviceTV.setText("怡诺血酮检测仪");
            topBar.setOnTopbarRightTextViewListener(this);
        }
        topBar.setLeftButton(R.drawable.back_selector);
        topBar.setOnTopbarLeftButtonListener(this);
        
        mLayoutCheck = (LinearLayout)findViewById(R.id.layout_check);
        mLayoutResult = (RelativeLayout)findViewById(R.id.layout_result);
        mLayoutXuetang = (LinearLayout)findViewById(R.id.layout_xuetang);
        mLayoutXuetong = (LinearLayout)findViewById(R.id.layout_xuetong);
        
        mBluetoothStateTV = (TextView)findViewById(R.id.bluetoothConnectStateTextView);
        mBluetoothInfoTV = (TextView)findViewById(R.id.textview_bluetooth_info);
        mReceivedDataValueTV = (TextView)findViewById(R.id.checkRecieverDataValueTextView);
        mXuetongValueTV = (TextView)findViewById(R.id.xuetongDataValueTextView);
        mResultUnitTV = (TextView)findViewById(R.id.xuetang_result_unit);
        mContentET = (EditText)findViewById(R.id.content_edittext);
        mDeviceStateImageView = (ImageView)findViewById(R.id.imageview_aike_check);
        mDeviceStateImageView.setBackgroundResource(R.drawable.star);
        mValue = new StringBuilder();

        findViewById(R.id.xuetang_share).setOnClickListener(this);
        findViewById(R.id.result_again_button).setOnClickListener(this);
        findViewById(R.id.result_finish_button).setOnClickListener(this);
    }

    private void initBluetoothFilter()
    {
        // Two receivers are registered. blueReceiver follows the adapter's on/off state, and
        // bluetoothReceiver handles the five custom actions sent by the service. Both are
        // unregistered in onDestroy.
        IntentFilter blueFilter = new IntentFilter();
        blueFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        this.registerReceiver(blueReceiver, blueFilter);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_device_connected");
        filter.addAction("action_device_disconnected");
        filter.addAction("action_device_not_found");
        filter.addAction("action_device_recieve_data");
        filter.addAction("action_device_searching");
        this.registerReceiver(bluetoothReceiver, filter);
    }

    private void checkBle()
    {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth at all, so nothing is started.
        if (mBluetoothAdapter == null)
        {
            Toast.makeText(this, "不支持蓝牙4.0", Toast.LENGTH_SHORT).show();
            return;
        }
        // When the adapter is off, enable() is only a request; the service is then started by
        // blueReceiver when STATE_ON arrives, not here.
        if (!mBluetoothAdapter.isEnabled())
        {
            mBluetoothAdapter.enable();
        }
        else
        {
            if (isMyServiceRunning() == false)
            {
                startService();
            }
        }

    }
    
    BroadcastReceiver blueReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
            {
                // Integer.MIN_VALUE as the default matches no case, so an intent without the extra
                // is ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                LogUtilBase.LogD(TAG, "onReceive state : " + state);
                switch (state)
                {
                case BluetoothAdapter.STATE_ON:
                    if (isMyServiceRunning() == false)
                    {
                        startService();
                    }
                    break;
                // Turning the adapter off stops the service; the STATE_ON branch starts it again
                // once the adapter is back on.
                case BluetoothAdapter.STATE_OFF:
                    String message = "请打开蓝牙!";
                    UIHelper.showToast(context, message, Gravity.BOTTOM);
                    stopService();
                    break;
                }
            }
        }
    };
    
    /**
     * Computes a reflected 16-bit CRC with polynomial 0xA001, starting from uiStart. It stops
     * before the first byte equal to 6, which separates the frame body from its check digits. Each
     * byte is XORed into the low 8 bits, then eight one-bit shifts follow, XORing 0xA001 whenever
     * the bit shifted out was 1. The result stays within 0 to 0xFFFF, so it can be compared with
     * the decimal number parsed after the 6.
     */
    private int uiCRC16(int uiStart, ArrayList<Byte> mHexDataList)
    {
        int i, j;
        int wCrc16;
        int ucSaveLO;
        int wCrc16Lo;
        wCrc16 = uiStart;

        for (i = 0; i < mHexDataList.size(); i++)
        {

            // 06 is an octal literal with the value 6.
            if (mHexDataList.get(i).byteValue() == 06)
            {
                break;
            }
            wCrc16Lo = wCrc16 & 0x00ff;
            // Masking with 0x00ff after the XOR removes the sign extension of bytes above 0x7F,
            // which byteValue() returns as negative.
            wCrc16Lo = (wCrc16Lo ^ mHexDataList.get(i).byteValue()) & 0x00ff;

            wCrc16 = (wCrc16 & 0xff00) + wCrc16Lo;

            for (j = 0; j < 8; j++)
            {
                ucSaveLO = wCrc16 & 0x0001;
                // wCrc16 is never negative here, so dividing by 2 equals a one-bit right shift.
                wCrc16 = wCrc16 / 2;
                if (ucSaveLO == 1)
                {
                    wCrc16 = wCrc16 ^ 0xa001;
                }
            }
        }
        return wCrc16;
    }
    
    BroadcastReceiver bluetoothReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Status actions only change the status text, hint text and image. Data actions feed
            // the frame assembly below.
            String action = intent.getAction();

            if (action.equals("action_device_connected"))
            {
                String address = intent.getStringExtra("blueaddress");
                mBluetoothStateTV.setText("已连接: " + address);
                // The screen is kept on from the moment a device reports connected.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mDeviceStateImageView.setBackgroundResource(R.drawable.aikecx);
                mBluetoothInfoTV.setText("请插入试条后采血测量");
            }
            else if (action.equals("action_device_disconnected"))
            {
                mBluetoothStateTV.setText("已断开");
                mDeviceStateImageView.setBackgroundResource(R.drawable.star);
                mBluetoothInfoTV.setText("请开启蓝牙适配器并连接检测仪");
            }
            else if (action.equals("action_device_not_found"))
            {
                mBluetoothStateTV.setText("没有找到");
                mDeviceStateImageView.setBackgroundResource(R.drawable.star);
                mBluetoothInfoTV.setText("请开启蓝牙适配器并连接检测仪");
            }
            else if (action.equals("action_device_searching"))
            {
                mBluetoothStateTV.setText("正在连接");
                mDeviceStateImageView.setBackgroundResource(R.drawable.star);
                mBluetoothInfoTV.setText("请开启蓝牙适配器并连接检测仪");
            }
            else if (action.equals("action_device_recieve_data"))
            {
                // Each broadcast carries one chunk; a frame can span several chunks and is
                // collected in mValue and mHexDataList until its end byte arrives.
                byte[] data = intent.getByteArrayExtra("data");
                if (data == null)
                {
                    return;
                }
                try
                {
                    String tmpValue = new String(data, "UTF-8");
                    Log.i("------ RX data: ", tmpValue); // show the data

                    // A chunk containing "&DZ" starts a new frame and discards whatever was
                    // buffered before it.
                    if (tmpValue.contains("&DZ"))
                    {
                        mValue = new StringBuilder();
                        mHexDataList.clear();
                    }
                    mValue.append(tmpValue);
                    // Bytes are checked one by one. A byte equal to 14 ends the frame and triggers
                    // validation over everything buffered so far, including bytes from earlier
                    // chunks.
                    for (int i = 0; i < data.length; i++)
                    {
                        mHexDataList.add(data[i]);
                        if (data[i] == 14)
                        {
                            // A '0' as the fifth character of the frame text is taken to mean no
                            // stored record; a toast is shown and the rest of this chunk is
                            // dropped.
                            if (mValue.length() > 4 && mValue.toString().charAt(4) == '0')
                            {
                                UIHelper.showToast(context, "没有记录！", Gravity.BOTTOM);
                                return;
                            }
                            
                            int uiDataCRC2 = 0;
                            // The CRC covers the bytes before the first 6. The ASCII digits after
                            // that 6, up to but not including the last buffered byte (the 14), are
                            // read as a decimal number; for example, bytes '4','7','1','1' give
                            // 4711. The two values must be equal.
                            int uiDataCRC4 = uiCRC16(0XFFFF, mHexDataList);
                            for (int j = 0; j < mHexDataList.size(); j++)
                            {
                                if (mHexDataList.get(j).byteValue() == 06)
                                    for (int k = j + 1; k < mHexDataList.size() - 1; k++)
                                    {
                                        uiDataCRC2 *= 10;
                                        uiDataCRC2 = uiDataCRC2 + mHexDataList.get(k).byteValue() - '0';
                                    }
                            }
                            if (uiDataCRC4 == uiDataCRC2)
                            {
                                // The frame text is split on single spaces. Field 3 holds the raw
                                // value, and bit 0x1000 of field 6 tells which kind of reading it
                                // is, so dataState is either 0 or 4096.
                                String[] split = mValue.toString().split(" ");
                                // Fewer than seven fields, or a field that is not a number, means
                                // the frame is incomplete, and the user is asked to send it again.
                                if (split.length < 7)
                                {
                                    UIHelper.showToast(context, "请重新上传数据", Gravity.BOTTOM);
                                    return;
                                }
                                
                                int dataValue;
                                int dataState;
                                try
                                {
                                    dataValue = Integer.parseInt(split[3].trim());
                                    dataState = Integer.parseInt(split[6].trim()) & 0x1000;
                                }
                                catch (NumberFormatException e)
                                {
                                    UIHelper.showToast(context, "请重新上传数据", Gravity.BOTTOM);
                                    return;
                                }
                                //判断：血糖检测接收血酮数据
                                if (dataState >= 4096)
                                {
                                    // A reading with the bit set is accepted only in FLAG_XUETONG
                                    // mode; one without it only in FLAG_XUETANG mode.
                                    if (mFlagCheck != FLAG_XUETONG)
                                    {
                                        UIHelper.showToast(context, "请保证您测量的是血糖数据！", Gravity.BOTTOM);
                                        return;
                                    }
                                    if (dataValue > XUETONG_VALUE_MAX)
                                    {
                                        UIHelper.showToast(context, "血酮 HI", Gravity.BOTTOM);
                                        return;
                                    }
                                    // The raw value is in tenths, so 35 becomes "3.5".
                                    value = String.valueOf(dataValue / 10.0);
                                }
                                //判断：血酮检测接收血糖数据
                                else 
                                {
                                    if (mFlagCheck != FLAG_XUETANG)
                                    {
                                        UIHelper.showToast(context, "请保证您测量的是血酮数据！", Gravity.BOTTOM);
                                        return;
                                    }
                                    if (dataValue < XUETANG_VALUE_MIN)
                                    {
                                        UIHelper.showToast(context, "血糖 LOW", Gravity.BOTTOM);
                                        return;
                                    }
                                    else if (dataValue > XUETANG_VALUE_MAX)
                                    {
                                        UIHelper.showToast(context, "血糖 HI", Gravity.BOTTOM);
                                        return;
                                    }
                                    // Converted by getXueTangData; for example, raw 100 becomes
                                    // "5.6".
                                    value = String.valueOf(getXueTangData(dataValue));
                                }
                                // Switches from the waiting view to the result view and announces
                                // the accepted reading with the action_recieve_data_success
                                // broadcast.
                                mLayoutCheck.setVisibility(View.GONE);
                                mLayoutResult.setVisibility(View.VISIBLE);

                                LogUtilBase.LogD(null, "sendBroadcast:ACTION_RECIEVE_DATA_SUCCESS");
                                sendBroadcast(new Intent("action_recieve_data_success"));
                                
                                if (mFlagCheck == FLAG_XUETONG)
                                {
                                    mLayoutXuetang.setVisibility(View.GONE);
                                    mLayoutXuetong.setVisibility(View.VISIBLE);
                                    mXuetongValueTV.setText(value);
                                    
                                    // The record is only built here, not saved; onClick or
                                    // updateData saves it. timeFlag is the current time in
                                    // milliseconds, and RequestComplete later uses the timeFlag
                                    // returned by the server to mark the stored record.
                                    myXueTong = new MyXueTong();
                                    myXueTong.checkTime = Calendar.getInstance().getTimeInMillis();
                                    myXueTong.type = 1;
                                    myXueTong.time = DateUtilBase.stringFromDate(new Date(System.currentTimeMillis()), "HH:mm");
                                    myXueTong.value = Double.parseDouble(value);
                                    myXueTong.uid = LoginUtil.getLoginUid(AikeBloodActivity.this);
                                    myXueTong.updateState = 10;
                                    myXueTong.date = DateUtilBase.stringFromDate(new Date(System.currentTimeMillis()), "yyyy-MM-dd");
                                    myXueTong.timeFlag = System.currentTimeMillis();
                                }
                                else if (mFlagCheck == FLAG_XUETANG)
                                {
                                    mLayoutXuetong.setVisibility(View.GONE);
                                    mLayoutXuetang.setVisibility(View.VISIBLE);
                                    mReceivedDataValueTV.setText(value);
                                    mResultUnitTV.setText("mmol/L(" + mBloodStateStr + ")");
                                    
                                    // Same as the branch above, for FLAG_XUETANG mode; this record
                                    // also keeps mBloodState from the intent.
                                    myBlood = new MyBlood();
                                    myBlood.time = Calendar.getInstance().getTimeInMillis();
                                    myBlood.type = 1;
                                    myBlood.value = Double.parseDouble(value);
                                    myBlood.state = mBloodState;
                                    myBlood.uid = LoginUtil.getLoginUid(AikeBloodActivity.this);
                                    myBlood.temperature = 23.0;
                                    myBlood.updateState = 10;
                                    myBlood.dateStr = DateUtilBase.stringFromDate(new Date(System.currentTimeMillis()), "yyyy-MM-dd");
                                    myBlood.timeFlag = System.currentTimeMillis();
                                    myBlood.testType = 0;
                                }
                            }
                            else
                            {
                                UIHelper.showToast(context, "请重新上传数据", Gravity.BOTTOM);
                            }
                        }
                    }
                } catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }

            }
        }
    };
    
    /**
     * Divides by 18 and rounds to one decimal, half up, using integer steps. For 100: 10000/18 =
     * 555, +5 = 560, /10 = 56, then /10.0 = 5.6. For 10: 1000/18 = 55, +5 = 60, /10 = 6, giving
     * 0.6. The caller limits inputs to 10 to 600, so the multiplication cannot overflow.
     */
    private double getXueTangData(int originalData)
    {
        return (originalData * 100 / 18 + 5) / 10 / 10.0;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mInstance == this)
        {
            mInstance = null;
        }
        // Pairs with the two registrations in initBluetoothFilter. The service is also stopped
        // here, so closing the screen by any path ends the Bluetooth session.
        unregisterReceiver(blueReceiver);
        unregisterReceiver(bluetoothReceiver);
        stopService();
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // Stops the service before the animated finish; the top-bar back button below does the
        // same.
        stopService();
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }
    
    @Override
    public void onTopbarLeftButtonSelected()
    {
        stopService();
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }
    
    private boolean isMyServiceRunning()
    {
        // Scans every running service for BluetoothService's class name. checkBle and blueReceiver
        // use it to avoid sending another start command to a service that is already running.
        ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (BluetoothService.class.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }
    
    private void startService()
    {
        // Uses an explicit intent on the application context; stopService builds the same intent,
        // so it stops the same service.
        Intent intent = new Intent();
        intent.setClass(getApplication(), BluetoothService.class);
        startService(intent);
    }
    
    private void stopService()
    {
        Intent intent = new Intent();
        intent.setClass(getApplication(), BluetoothService.class);
        stopService(intent);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        //分享
        case R.id.xuetang_share:
            share();
            break;
        //再来一次
        case R.id.result_again_button:
            // Saves the record from the last accepted reading to the local database without
            // uploading, confirms, stops the service and closes. The note from mContentET is
            // stored only in MyBlood records.
            if(mFlagCheck == FLAG_XUETANG)
            {
                myBlood.otherContent = mContentET.getText().toString().trim();
                MyBlood.insertMyBloodRecorder(AikeBloodActivity.this, myBlood);
            }
            else if(mFlagCheck == FLAG_XUETONG)
            {
                MyXueTong.insertMyXueTongRecorder(AikeBloodActivity.this, myXueTong);
            }
            UIHelper.showToast(AikeBloodActivity.this, R.string.save_success, Gravity.BOTTOM);
            stopService();
            finish();
            break;
        //上传数据
        case R.id.result_finish_button:
            // Saves the record and uploads it when possible; see updateData.
            updateData();
            break;
        }
    }

    private void share()
    {
        String shareName = getResources().getString(R.string.blood_share);
        // The share text combines mBloodStateStr, the accepted value and resource strings; value
        // is set only once a reading has been accepted.
        String shareInfo = String.format("我今天的%s血糖值：%smmol/L，用怡诺医生APP监控血糖就是方便又放心。", mBloodStateStr, value)+getResources().getString(R.string.blood_share_my_data)+Const.SCAN_CODE_DOWNLOAD_URL;
        String imgPath = SdLocal.getCacheImageFolder() + "/shareIcon.png";
        String apkDownloadUrl = Const.APK_DOWNLOAD_URL;
        ShareLib.Share(this, shareName, shareInfo, null, imgPath, apkDownloadUrl, 1);
    }
    
    /**
     * 上传数据
     */
    private void updateData()
    {
        // In either mode the record is written locally first. The upload is attempted only when
        // logged in and online, and its outcome arrives through RequestComplete or RequestError.
        // Otherwise MSG_SAVE_SUCCESS is posted, and the handler confirms and closes the screen.
        if(mFlagCheck == FLAG_XUETANG)
        {
            myBlood.otherContent = mContentET.getText().toString().trim();
            MyBlood.insertMyBloodRecorder(AikeBloodActivity.this, myBlood);
            if (LoginUtil.checkIsLogin(this) && Reachability.checkNetwork(this))
            {
                // The progress dialog opened here is hidden by both the success and the failure
                // handler messages.
                showProgressDialog(true);
                WebApi.postUpdateSimpleData(myBlood, this, UPDATE_DATA);
            }
            else
            {
                mHandler.obtainMessage(MSG_SAVE_SUCCESS).sendToTarget();
            }
        } 
        else if(mFlagCheck == FLAG_XUETONG)
        {
            MyXueTong.insertMyXueTongRecorder(AikeBloodActivity.this, myXueTong);
            if (LoginUtil.checkIsLogin(this) && Reachability.checkNetwork(this))
            {
                showProgressDialog(true);
                WebApi.postUpdateSimpleData(myXueTong, this, UPDATE_DATA);
            }
            else
            {
                mHandler.obtainMessage(MSG_SAVE_SUCCESS).sendToTarget();
            }
        }
    }

    @Override
    public void RequestComplete(Object object, Object data)
    {
        LogUtilBase.LogD(TAG, " RequestComplete");
        // Only responses tagged UPDATE_DATA are handled. A success code is not enough on its own:
        // the timeFlag in the response data must also mark a local record as uploaded, otherwise
        // MSG_UPDATE_FAIL is sent. Any exception while reading the data, such as a missing
        // timeFlag, leaves bloodFlag false.
        if (object.equals(UPDATE_DATA))
        {
            JsonResult informationJson = (JsonResult)data;
            Message message = new Message();
            if (informationJson != null && informationJson.code == JsonResult.CODE_SUCCESS)
            {
                boolean bloodFlag = false;
                try
                {
                    JSONObject jObject = (JSONObject)informationJson.data;
                    long timeFlag = jObject.getLong("timeFlag");
                    if(mFlagCheck == FLAG_XUETANG)
                    {
                        bloodFlag = MyBlood.updateMyBloodSimpleUpdateState(AikeBloodActivity.this, timeFlag);
                    }
                    else if(mFlagCheck == FLAG_XUETONG)
                    {
                        bloodFlag = MyXueTong.updateMyXueTongSimpleUpdateState(AikeBloodActivity.this, timeFlag);
                    }
                    LogUtilBase.LogD("bloodFlag", String.valueOf(bloodFlag));
                }
                catch (Exception e)
                {
                    LogUtilBase.LogD("Exception", Log.getStackTraceString(e));
                }
                if (bloodFlag)
                {
                    message.what = MSG_UPDATE_SUCCESS;
                }
                else
                {
                    message.what = MSG_UPDATE_FAIL;
                }
            }
            else
            {
                message.what = MSG_UPDATE_FAIL;
            }
            // Results go through mHandler, so the toast, dialog and navigation run on the thread
            // that owns the handler.
            mHandler.sendMessage(message);
        }
    }

    /**
     * Created without a Looper argument while the activity is being constructed, so it is bound to
     * that thread's looper, which for an activity is the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            // After a successful upload the service is stopped and IndexActivity is started; this
            // activity is not finished in this branch.
            case MSG_UPDATE_SUCCESS:
                UIHelper.showToast(AikeBloodActivity.this, R.string.app_update_data_success, Gravity.BOTTOM);
                hideProgressDialog(false, false);
                stopService();
                Intent intent = new Intent(AikeBloodActivity.this, IndexActivity.class);
                startActivity(intent);
                break;
            // On failure only the dialog is hidden, and the result view and its buttons stay as
            // they were.
            case MSG_UPDATE_FAIL:
                UIHelper.showToast(AikeBloodActivity.this, R.string.app_update_data_fail, Gravity.BOTTOM);
                hideProgressDialog(false, false);
                break;
            // Reached from updateData when no upload was attempted; the record is already stored,
            // so the screen just closes.
            case MSG_SAVE_SUCCESS:
                UIHelper.showToast(AikeBloodActivity.this, R.string.save_success, Gravity.BOTTOM);
                finish();
                break;
            }
        }
    };

    @Override
    public void RequestError(Object object, int errorId, String errorMessage)
    {
        LogUtilBase.LogD(TAG, " RequestError");
        // Any error on the upload is reported as MSG_UPDATE_FAIL; the local write done in
        // updateData is not undone here.
        if (object.equals(UPDATE_DATA))
        {
            Message message = new Message();
            message.what = MSG_UPDATE_FAIL;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onTopbarRightTextViewSelected()
    {
        // Reachable only in FLAG_XUETONG mode, because init registers this listener only there.
        Intent intent = new Intent(this, RecordXueTongActivity.class);
        startActivity(intent);
    }
    
}
