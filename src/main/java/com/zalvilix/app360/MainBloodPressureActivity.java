/*
 * Runs a blood pressure measurement screen for two kinds of device: a classic Bluetooth serial
 * device driven by fixed byte commands over an RFCOMM socket, and a BLE device from
 * BleDeviceManager that reports through callbacks. mBluetoothReceiver decides which path is taken.
 * Either BLE scan and classic discovery broadcasts lead through bonding and ConnectThread to an
 * open socket, or a BLE connect broadcast fills mBPDevice. On the classic path
 * ReceiveMessageThread polls the socket and posts each read to mHandler, whose doWithTestData
 * steps through the connect, power, start and measurement replies using shared boolean flags. Both
 * paths end by opening BloodPressureDataDetailActivity with pulse, diastolic and systolic values.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.bloodpressure.activity.BloodPressureDataDetailActivity;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.evnemex.comm.mylibrary.BleDevice;
import com.evnemex.comm.mylibrary.BleDeviceManager;
import com.evnemex.comm.mylibrary.NativeDevice.BleNativeEnuoBPDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * The left top bar button shares the back-key logic and the right text opens the record list.
 * onCreate publishes the running instance through getInstance, and onDestroy clears it so that
 * pending timer tasks skip their UI work.
 */
public class MainBloodPressureActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener, TopBar.OnTopbarRightTextViewListener
{
	public String TAG = "BLE_BLOOD_PRESSURE";
	// 发送命令的时间间隔
	public static final int SLEEP_SEND_TIME = 100;
	// 读取接收数据间隔
	public static final int SLEEP_RECEIVE_TIME = 100;
	public static final int BLUE_TOOTH_SOCKET_CONNECT_FIRST = 0;
	public static final int BLUE_TOOTH_SOCKET_CONNECT_SECURE = 1;
	public static final int BLUE_TOOTH_SOCKET_CONNECT_IN_SECURE = 2;
	/**
	 * Lower bound for the power value parsed from the classic device's power reply; a smaller
	 * value stops the flow before the start command is sent.
	 */
	public static final int POWER_TOO_LOW = 3600;

	public static final int BLUE_TOOTH_STATE_SEARCHING = 10;
	public static final int BLUE_TOOTH_STATE_CONNECTED = 11;
	public static final int BLUE_TOOTH_STATE_DIS_CONNECT = 12;

	/**
	 * The well-known Serial Port Profile UUID, used by ConnectThread for both the insecure and the
	 * secure RFCOMM socket.
	 */
	private static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
	/**
	 * 给按钮设置标签，区分开始检测、停止测量、准备测量
	 */
	private static final int TAG_BTN_START_TEST = 10;
	private static final int TAG_BTN_STOP_TEST = 11;
	private static final int TAG_BTN_PREPARE_TEST = 12;
	/**
	 * Handler codes. MSG_START_DATA_LIST carries one read's bytes as an ArrayList<Byte>, and the
	 * two connect codes report ConnectThread's outcome. MSG_MEASURE_EXCEPTION_FAIL tears the
	 * classic session down and finishes the activity.
	 */
	private static final int MSG_START_DATA_LIST = 100;
	private static final int MSG_MEASURE_EXCEPTION_FAIL = 101;
	private static final int MSG_CONNECT_SUCCESS = 200;
	private static final int MSG_CONNECT_FAIL = 201;
	/** 蓝牙连接状态图标 */
	private ImageButton mBtImgBtn;
	/** 血压连接状态 */
	private TextView mBtConStateTV;
	/** 血压值 */
	private TextView mBloodPreValueTV;
	/**
	 * Its tag, a TAG_BTN_* value, decides what a click does, while the back action and the record
	 * link read its text instead.
	 */
	private Button mStartBtn;

	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothDevice mBluetoothDevice;
	/** 蓝牙socket发送和读取数据 */
	private BluetoothSocket mBluetoothSocket;
	/**
	 * Set by ReceiveMessageThread from the socket; closed by the failure handler, by the back
	 * action and by onDestroy.
	 */
	private InputStream mInInputStream;
	/**
	 * Fetched anew from the socket on every sendTestMessage call.
	 */
	private OutputStream mOutputStream;
	/**
	 * Loop flag for ReceiveMessageThread; stopReceiveMessageThread sets it and sendBTStartTest
	 * clears it before a new reader starts.
	 */
	private boolean mStopReadThread = false;
	/** 该标识为 true 的时候，接收到验证返回就是发送开始检测的指令 */
	private boolean mReceiveCheckPower = false;
	/** 是否已收到连接应答 */
	private boolean mReceiveConnect = false;
	/** 该标识位 true 时，接受到返回的数据就是开启检测的指令 */
	private boolean mReceiveStart = false;
	/** 该标识位 true 时，整个是处于接受整个过程中数据的状态 */
	public boolean mReceiveDataIng = false;
	/** 设备强制关闭，接收到的数据 */
	private boolean mReceiveClosePhone = false;
	/** 是否已请求终止检测 */
	private boolean mRequestStopTest = false;
	/**
	 * At most one reader exists at a time, because the start and stop methods null-check this
	 * field.
	 */
	private ReceiveMessageThread mReceiveMessageThread = null;
	/**
	 * Static so that timer tasks and the BLE manager calls can reach the live activity; it is null
	 * before onCreate and after onDestroy.
	 */
	private static MainBloodPressureActivity mInstance = null;
	/**
	 * Held by ReceiveMessageThread for its whole run, so a newer reader blocks until the previous
	 * one has left its loop.
	 */
	private static Object mLockObj = new Object();
	/** 发送给血压计的命令 */
	private static final byte[] SEND_CHECK_POWER_PRESSURE =
	{
			(byte) 0xCC,// 校验
			(byte) 0x85,// 数据编码
			(byte) 0x02,// 设备类型
			(byte) 0x03,// FIXMI 设备 ID
			(byte) 0x04,// 发送检测电量值给设备
			(byte) 0x04,// 测量传输的长度
			(byte) 0x00,// 命令状态
			(byte) 0x01 // 校验
	};

	/**
	 * First frame of a classic session, sent by sendBTStartTest; the device's answer must equal
	 * RECEIVE_CONNECT_PRESSURE byte for byte.
	 */
	private static final byte[] SEND_CONNECT_PRESSURE =
	{
			(byte) 0xCC,// 校验
			(byte) 0x85,// 数据编码
			(byte) 0x02,// 设备类型
			(byte) 0x03,// FIXMI 设备 ID
			(byte) 0x01,// 发送连接测量命令
			(byte) 0x01,// 测量传输的长度
			(byte) 0x00,// 命令状态
			(byte) 0x01 // 校验
	};

	/**
	 * Sent from doWithTestData only after the power reply passes the POWER_TOO_LOW check.
	 */
	private static final byte[] SEND_START_PRESSURE =
	{
			(byte) 0xCC,// 校验
			(byte) 0x85,// 数据编码
			(byte) 0x02,// 设备类型
			(byte) 0x03,// FIXMI 设备 ID
			(byte) 0x01,// 发送开始检测
			(byte) 0x02,// 测量传输的长度
			(byte) 0x00,// 命令状态
			(byte) 0x02 // 校验
	};

	/**
	 * Sent by sendBTStopTest, which then sets mRequestStopTest so that doWithTestData waits for
	 * RECEIVE_STOP_PRESSURE.
	 */
	private static final byte[] SEND_STOP_PRESSURE =
	{
			(byte) 0xCC,// 校验
			(byte) 0x85,// 数据编码
			(byte) 0x02,// 设备类型
			(byte) 0x03,// FIXMI 设备 ID
			(byte) 0x01,// 发送停止检测
			(byte) 0x03,// 测量传输的长度
			(byte) 0x00,// 命令状态
			(byte) 0x03 // 校验
	};

	private static final byte[] SEND_CLOSE_PRESSURE =
	{
			(byte) 0xCC,// 校验
			(byte) 0x85,// 数据编码
			(byte) 0x02,// 设备类型
			(byte) 0x03,// FIXMI 设备 ID
			(byte) 0x01,// 发送手机退出
			(byte) 0x04,// 测量传输的长度
			(byte) 0x00,// 命令状态
			(byte) 0x04 // 校验
	};

	/** 血压计返回的数组 */
	private static final Byte[] RECEIVE_CHECK_POWER_PRESSURE =
	{
			(byte) 0xAA,//
			(byte) 0x85,//
			(byte) 0x02,//
			(byte) 0x04,// 发送检测电量值给设备
			(byte) 0x04,// 测量传输的长度
			(byte) 0x04
			// 电压 2byte

	};

	/**
	 * Compared with each received frame until mReceiveConnect becomes true; both the length and
	 * every byte must match.
	 */
	private static final Byte[] RECEIVE_CONNECT_PRESSURE =
	{
			(byte) 0xAA,//
			(byte) 0x85,//
			(byte) 0x02,//
			(byte) 0x03,// FIXMI 设备 ID
			(byte) 0x01,// 发送连接测量命令
			(byte) 0x01,// 测量传输的长度
			(byte) 0x00,// 命令状态
			(byte) 0x01 //
	};

	/**
	 * Expected right after SEND_START_PRESSURE; a match switches the button into stop mode.
	 */
	private static final Byte[] RECEIVE_START_PRESSURE =
	{
			(byte) 0xAA,//
			(byte) 0x85,//
			(byte) 0x02,//
			(byte) 0x03,// FIXMI 设备 ID
			(byte) 0x01,// 发送开始检测
			(byte) 0x02,// 测量传输的长度
			(byte) 0x00,// 命令状态
			(byte) 0x02 //
	};

	/**
	 * Matched only while mRequestStopTest is set and a frame of exactly this length arrives.
	 */
	private static final Byte[] RECEIVE_STOP_PRESSURE =
	{
			(byte) 0xAA,//
			(byte) 0x85,//
			(byte) 0x02,//
			(byte) 0x03,// FIXMI 设备 ID
			(byte) 0x01,// 命令
			(byte) 0x03,// 测量传输的长度
			(byte) 0x00,// 命令状态
			(byte) 0x03 //
	};

	private static final Byte[] RECEIVE_CLOSE_PRESSURE =
	{
			(byte) 0xAA,//
			(byte) 0x85,//
			(byte) 0x02,//
			(byte) 0x03,// FIXMI 设备 ID
			(byte) 0x01,// 命令
			(byte) 0x04,// 测量传输的长度
			(byte) 0x00,// 命令状态
			(byte) 0x04 //
	};

	/** 接收测量过程中的数据时的协议头 */
	private static final Byte[] RECEIVE_TEST_DATA_PRESSURE =
	{
			(byte) 0xAA,//
			(byte) 0x85,//
			(byte) 0x02,//
			(byte) 0x08,// FIXMI 设备 ID
			(byte) 0x01,// 命令
			(byte) 0x05
	};

	/** 接收到最终测量结果的数据形式 */
	private static final Byte[] RECEIVE_TEST_RESULT_PRESSURE =
	{
			(byte) 0xAA,//
			(byte) 0x85,//
			(byte) 0x02,//
			(byte) 0x0f,// 固定
			(byte) 0x01,// 命令
			(byte) 0x06,// 最终结果
	};
	/** 接收错误数据返回的数据形式 */
	private static final Byte[] RECEIVE_TEST_ERROR_PRESSURE =
	{
			(byte) 0xAA,//
			(byte) 0x85,//
			(byte) 0x02,//
			(byte) 0x03,// 固定
			(byte) 0x01,// 命令
			(byte) 0x07 // 检测结果
	};

	/**
	 * The BLE device in use. When it is non-null, the start, stop and back actions go to its
	 * native device instead of the socket.
	 */
	private BleDevice mBPDevice;
	/**
	 * Loop flag for the discovery thread, which keeps checking until the adapter reports STATE_ON.
	 */
	private boolean mIsStateOn = false;
	private boolean mCheckBlueFlag = false;
	/**
	 * Set when classic discovery starts. The DISCOVERY_FINISHED branch falls back to BLE scanning
	 * only while this is true, and then clears it.
	 */
	private boolean mStartDiscovery = false;
	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and may touch views; the reader and connect threads post here instead of changing the UI
	 * themselves.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_START_DATA_LIST:
				// The list is a copy made by the reader, so the reader's next clear() does not
				// reach it.
				ArrayList<Byte> dataList = (ArrayList<Byte>) msg.obj;
				doWithTestData(dataList);
				break;
			case MSG_CONNECT_SUCCESS:
				updateStartTestState();
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				break;
			case MSG_CONNECT_FAIL:
				mBtImgBtn.setBackgroundResource(R.drawable.bluetooth_no_device);
				mBtConStateTV.setText(R.string.blood_pressure_no_device);
				break;
			case MSG_MEASURE_EXCEPTION_FAIL:
				UIHelper.showToast(getApplicationContext(), R.string.blood_pressure_test_exception, Gravity.CENTER);
				// 接收到错误的信号，停止接受数据的线程，线程内不能够停止自己
				stopReceiveMessageThread();
				// Puts the button back into start mode before the stream is closed and the
				// activity finishes.
				sendStopTestUI();
				if (mInInputStream != null)
				{
					try
					{
						mInInputStream.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				finish();
				break;
			}
		}
	};
	/**
	 * 广播接收器
	 */
	private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver()
	{
		// Set once a device whose name contains DEVICE_FRONT_STRING is found and never reset, so
		// later ACTION_FOUND and DISCOVERY_FINISHED events are ignored for this receiver's
		// lifetime.
		boolean isHaveDevice = false;

		@Override
		public void onReceive(Context context, Intent intent)
		{

			String action = intent.getAction();
			// Classic discovery has ended. When no BLE device is held and none was found, the
			// status shows no device and BLE scanning resumes, which closes the loop begun by
			// action_device_searching.
			if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
			{
				if (null != mBPDevice)
				{
					Log.i(TAG, "已经连接了低功耗血糖仪");
				}
				else if (!isHaveDevice && mStartDiscovery)
				{
                    LogUtilBase.LogD(null, "ACTION_DISCOVERY_FINISHED");
                    mStartDiscovery = false;
                    mBtImgBtn.setBackgroundResource(R.drawable.bluetooth_no_connect);
                    mBtConStateTV.setText(R.string.blood_pressure_no_device);
					BleDeviceManager.get(mInstance).startScan();
				}
			}
			else if (action.equals(BluetoothDevice.ACTION_FOUND))
			{
				if (null != mBPDevice)
				{
					Log.i(TAG, "已经连接了低功耗血糖仪");
				}
				else if (null != intent && !isHaveDevice)
				{
					BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

					if (null != device)
					{
						String name = device.getName();
						// Only names containing DEVICE_FRONT_STRING count; a device without a name
						// is skipped.
						if (false == StringUtilBase.stringIsEmpty(name) && name.contains(DEVICE_FRONT_STRING))
						{
                            LogUtilBase.LogD(null, "ACTION_FOUND");
							isHaveDevice = true;
							// Passing false marks a freshly found device, so if both socket
							// attempts fail the UI reports the failure instead of restarting
							// discovery.
							bondBluetoothDevice(device, false);
						}
					}
				}
			}
			else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
			{
				LogUtilBase.LogD(null, "ACTION_BOND_STATE_CHANGED");
				BluetoothDevice bondDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonding started by bondBluetoothDevice ends here. Only a change for the device
				// chosen there that reaches BOND_BONDED starts the connection.
				if (null != mBluetoothDevice && mBluetoothDevice.equals(bondDevice))
				{
					// 如果绑定成功就执行线程连接血糖仪
					if (mBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED)
					{
						ConnectThread connectThread = new ConnectThread(mBluetoothDevice, false);
						if (false == connectThread.isAlive())
						{
							connectThread.start();
						}
					}
				}
			}
			else if (action.equals("action_device_connected"))
			{
				Log.i(TAG, "已经连接上");
				//判断是否是新用的血压计
				String name = intent.getStringExtra("deviceName");
				// On the BLE path only names starting with "ClinkBlood" are taken, and the device
				// object is then looked up by the MAC address from the broadcast.
				if (!name.startsWith("ClinkBlood"))
				{
					Log.i(TAG, "不是新血压计");
					return;
				}
				String mac = intent.getStringExtra("deviceMac");
				Log.i(TAG, "mac地址:" + mac);
				mBPDevice = (BleDeviceManager.get(mInstance)).getDevice(mac);
				if (null == mBPDevice)
				{
					Log.i(TAG, "没有找到对应的血压计");
				}
				else
				{
					// Makes the start button usable, and the callback set by addBleBPHandler then
					// routes the measurement events.
					updateStartTestStatus();
					addBleBPHandler();
				}
			}
			else if (action.equals("action_device_disconnected"))
			{
				String mac = intent.getStringExtra("deviceMac");
				Log.i(TAG, "断开设备mac地址:" + mac);
				if (null == mac)
				{
					Log.i(TAG, "传输过来的mac地址为空");
				}
				if (null == mBPDevice)
				{
					Log.i(TAG, "当前低功耗蓝牙血压计为空");
				}
				else
				{
					String deviceMac = mBPDevice.getMacAddress();

					// Only a disconnect of the held BLE device resets the UI. Tag 0 matches none
					// of the click cases, and the button is also made unclickable until a new
					// connect.
					if (null != deviceMac && deviceMac.equals(mac))
					{
						mBtImgBtn.setBackgroundResource(R.drawable.bluetooth_no_connect);
						mBtConStateTV.setText(R.string.blood_pressure_dis_connnect_device);
						mStartBtn.setBackgroundResource(R.drawable.btn_white_down);
						mStartBtn.setClickable(false);
						mStartBtn.setText("开始测量");
						mStartBtn.setTag(0);
						mBPDevice = null;
						clearBloodPreValue();
					}
				}

			}
			else if (action.equals("action_device_searching"))
			{
				String name = intent.getStringExtra("deviceName");
				// The BLE scan saw a DEVICE_FRONT_STRING device. That device is reached over
				// classic Bluetooth, so BLE scanning pauses and classic discovery takes over,
				// which later leads to ACTION_FOUND.
				if (!name.startsWith(DEVICE_FRONT_STRING))
				{
					return;
				}
				Log.i(TAG, DEVICE_FRONT_STRING + "找到");
				// 发现RBP设备开始连接
				BleDeviceManager.get(mInstance).disableBleScan();
				startDiscoveryBluetooth(true);
			}
			else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
			{
				// When Bluetooth turns off, BLE scanning pauses, and it resumes when Bluetooth is
				// on again.
				int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				switch (blueState)
				{
				case BluetoothAdapter.STATE_OFF:
					Log.i(TAG, "blueState BP: STATE_OFF");
					UIHelper.showToast(MainBloodPressureActivity.this,"请打开蓝牙", Gravity.BOTTOM);
					BleDeviceManager.get(mInstance).disableBleScan();
					break;
				case BluetoothAdapter.STATE_ON:
					Log.i(TAG, "blueState BP: STATE_ON");
					BleDeviceManager.get(mInstance).enableBleScan();
					break;
				default:
					break;
				}
			}

		}
	};
	private static final String DEVICE_FRONT_STRING = "RBP";
    private boolean mIsReceivedBP = false;
    private long mLastBPTimestamp= 0;
    /**
     * Watchdog for BLE progress values; it is replaced on each value and cancelled by the result,
     * error and stop callbacks.
     */
    private Timer mCountTimer = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_blood_pressure_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LogUtilBase.LogD(null, "============================================================");
        LogUtilBase.LogD(null, "MainBloodPressureActivity onCreate");
        // Set before init, so the BleDeviceManager.get(mInstance) calls inside init receive this
        // activity.
        mInstance = this;
        mNeedSwipeBack = false;
        init();

    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        LogUtilBase.LogD(null, "MainBloodPressureActivity onNewIntent");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cleared first, so timer tasks that fire later see null and skip their UI updates.
        mInstance = null;
        // Registered once in init, so it is unregistered once here.
        unregisterReceiver(mBluetoothReceiver);
        if (mInInputStream != null)
        {
            try
            {
                mInInputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        if (mBluetoothSocket != null)
        {
            try
            {
                mBluetoothSocket.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null before onCreate and after onDestroy.
     */
    public static MainBloodPressureActivity getInstance()
    {
        return mInstance;
    }

	/** 点击后退键时的操作 */
	private void handleBackAction()
	{
		// The button text decides this: "准备测量" is set only by sendPrepareTestUI, the phase where
		// stopping is refused.
		String btnContent = mStartBtn.getText().toString();
		if (btnContent.equals("准备测量"))
		{
			showPrepareInfo();
		}
		else 
		{
            stopCheckBlueTimer();
            BleDeviceManager.get(mInstance).disableBleScan();
            if (null != mBPDevice)
            {
                // BLE path: ask the device to stop, detach the callback so no late events reach
                // this activity, and leave at once.
                BleNativeEnuoBPDevice nativeDevice = (BleNativeEnuoBPDevice) mBPDevice.getNativeDevice();
                nativeDevice.sendStopTest();
                mBPDevice.setNativeDeviceCallback(null);
                finish();
            }
            else if (mReceiveDataIng)
            {
				// A classic measurement is running, so only the stop command is sent and the
				// activity stays; the stop reply resets the button, and a second back press then
				// leaves.
				sendStopTest();
			}
			else
			{
				// Idle classic path: close the stream the reader may have opened, then leave.
				if (mInInputStream != null)
				{
					try
					{
						mInInputStream.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				finish();
			}

		}
	}

	@Override
	public void onBackPressed()
	{
		handleBackAction();
	}

	/**
	 * Runs in this order: views and the click listener, adopt an already connected BLE device,
	 * start BLE scanning, register the receiver, check the adapter, start the 15-second timer. The
	 * button stays unclickable until updateStartTestState or updateStartTestStatus runs.
	 */
	private void init()
	{
		TopBar bloodPressureTopBar = (TopBar) findViewById(R.id.bloodPressureTopBar);
		bloodPressureTopBar.setTopbarTitle(R.string.main_blood_pressure_title);
		bloodPressureTopBar.setRightTextView("记录");
		bloodPressureTopBar.setLeftButton(R.drawable.back_selector);
		bloodPressureTopBar.setOnTopbarLeftButtonListener(this);
		bloodPressureTopBar.setOnTopbarRightTextViewListener(this);

		mBtImgBtn = (ImageButton) findViewById(R.id.bluetooth_connect_state_imgbtn);
		mBtConStateTV = (TextView) findViewById(R.id.bluetooth_connnect_state_tv);
		mBloodPreValueTV = (TextView) findViewById(R.id.bluetooth_pressure_value_tv);
		mStartBtn = (Button) findViewById(R.id.blood_pressure_start_btn);
		mBtConStateTV.setText(R.string.blood_pressure_discover_device);
		mStartBtn.setOnClickListener(new MyViewOnClickListener());
		mStartBtn.setClickable(false);

		checkConnectDevice();
		BleDeviceManager.get(mInstance).startScan();
		registerReceiver();
		// 检查蓝牙
		checkBluetoothDevice();
        startCheckBlueTimer();

	}

	private void checkConnectDevice()
	{
		// Adopts the first BLE device that is connected and named with "ClinkBlood". With none,
		// mBPDevice stays null and the device search goes on through broadcasts.
		ArrayList<BleDevice> devices = (BleDeviceManager.get(mInstance)).getDevices();
		for (int i = 0; i < devices.size(); i++)
		{
			BleDevice device = devices.get(i);
			if (device.getDeviceName().startsWith("ClinkBlood") && device.getDeviceState() == BleDevice.DeviceConnectState.Connected)
			{
				mBPDevice = device;
				addBleBPHandler();
				updateStartTestStatus();
				break;
			}
		}

	}

	public void clearBloodPreValue()
	{
		// "000" matches the three-digit format used for live pressure values.
		mBloodPreValueTV.setText("000");
	}

	public void openBlueTooth()
	{
		// Enables only an adapter that exists and is off.
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled())
		{
			mBluetoothAdapter.enable();
		}
	}

	/**
	 * Covers classic discovery and bonding, the BLE manager's own string actions, and adapter
	 * on/off changes.
	 */
	private void registerReceiver()
	{
		IntentFilter filter = new IntentFilter();
		// 蓝牙连接广播
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// 低功耗蓝牙广播
		filter.addAction("action_device_connected");
		filter.addAction("action_device_disconnected");
		filter.addAction("action_device_searching");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mBluetoothReceiver, filter);
	}

	/** 检查蓝牙设备，如果连接蓝牙设备错误则返回退出测量页面 */
	private void checkBluetoothDevice()
	{
		// 获得蓝牙适配器
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without an adapter this page cannot work, so it finishes.
		if (mBluetoothAdapter == null)
		{
			// Device does not support Bluetooth
			UIHelper.showToast(this, R.string.bluetooth_no, Gravity.CENTER);
			finish();
		}
		else
		{
			// 查询蓝牙是否开启
			boolean bluetoothState = mBluetoothAdapter.isEnabled();
			// The adapter state on entry is stored under "pressure_bluetooth_state" before any
			// enable request.
			AppConfig.setConfig("pressure_bluetooth_state", bluetoothState);
			if (!bluetoothState)
			{
				UIHelper.showToast(this, R.string.bluetooth_ing, Gravity.CENTER);
				// enable() returns before the adapter is on; the later ACTION_STATE_CHANGED with
				// STATE_ON resumes BLE scanning.
				mBluetoothAdapter.enable();
			}
		}
	}

	/** 检查蓝牙连接的定时器，15秒后检查一次连接状态 */
	private Timer mCheckBlueTimer;

	/**
	 * One check runs 15 seconds after start. The null test means a second call while the check is
	 * pending schedules nothing.
	 */
	private void startCheckBlueTimer()
	{
		if (mCheckBlueTimer == null)
		{
			mCheckBlueTimer = new java.util.Timer();
			mCheckBlueTimer.schedule(new java.util.TimerTask()
			{
				@Override
				public void run()
				{
					Log.i(TAG, "停止定时器");
					// Neither a classic socket nor a BLE device exists. The status then shows no
					// device, unless it already shows the disconnected text set by the BLE
					// disconnect branch.
					if(mBluetoothSocket == null && mBPDevice == null)
					{
						if(mInstance == null)
						{
							return;
						}
						// The task runs on the Timer's own thread, so views are changed through
						// runOnUiThread.
						mInstance.runOnUiThread(new Runnable()
						{
							
							@Override
							public void run()
							{
								String content = mBtConStateTV.getText().toString();
								if(!content.equals(getString(R.string.blood_pressure_dis_connnect_device)))
								{

									mBtImgBtn.setBackgroundResource(R.drawable.bluetooth_no_connect);
									mBtConStateTV.setText(R.string.blood_pressure_no_device);
								}
							}
						});
					}
					// The task cancels its own Timer after its single run, which also clears the
					// field so the timer can be started again.
					stopCheckBlueTimer();
                    LogUtilBase.LogD(null, "startCheckBlueTimer");
				}
			}, 15000);
		}
	}

	private void stopCheckBlueTimer()
	{
		if (mCheckBlueTimer != null)
		{
			// cancel drops pending tasks and purge removes them from the queue; the null lets
			// startCheckBlueTimer build a new Timer.
			mCheckBlueTimer.cancel();
			mCheckBlueTimer.purge();
			mCheckBlueTimer = null;
            LogUtilBase.LogD(null, "stopCheckBlueTimer");
		}
	}

	/***
	 * 开启搜索查询线程
	 * 
	 * @param startSearch
	 */
	private void startDiscoveryBluetooth(boolean startSearch)
	{
		// canBle is only logged.
		boolean canBle = UtilityBase.canBle(this);
        LogUtilBase.LogD(null, "startDiscoveryBluetooth startSearch");
        LogUtilBase.LogD(null, "canBle=" + canBle);
		boolean isGet = false;
		// The name ConnectThread stores after a successful connection; it is empty when none has
		// been stored.
		String lastDeviceName = AppConfig.getConfigString("blueDeviceLastName", "");
		// With startSearch false and a saved name, a bonded device with exactly that name is
		// reconnected directly. It passes true so that a failed connection restarts discovery
		// instead of reporting failure.
		if (lastDeviceName.length() > 0 && !startSearch)
		{
            LogUtilBase.LogD(null, "startDiscoveryBluetooth false");
			Set<BluetoothDevice> bondDevices = mBluetoothAdapter.getBondedDevices();
			if (null != bondDevices && bondDevices.size() > 0)
			{
				Iterator<BluetoothDevice> iterator = bondDevices.iterator();
				while (iterator.hasNext())
				{
					BluetoothDevice device = iterator.next();
					String deviceName = device.getName();
					if (false == StringUtilBase.stringIsEmpty(deviceName) && deviceName.equals(lastDeviceName))
					{
                        LogUtilBase.LogD(null, "startDiscoveryBluetooth deviceName=" + deviceName);
						bondBluetoothDevice(device, true);
						isGet = true;
						break;
					}
				}
			}
		}
		// Otherwise discovery starts on a new thread that first waits for STATE_ON, which covers
		// an adapter that was just asked to enable.
		if (isGet == false)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
                    LogUtilBase.LogD(null, "startDiscoveryBluetooth true");
					mIsStateOn = false;
					while (!MainBloodPressureActivity.this.mIsStateOn)
					{
						if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)
						{
							mIsStateOn = true;
							mBluetoothAdapter.startDiscovery();
							// Tells the DISCOVERY_FINISHED branch that this discovery came from
							// here.
							mStartDiscovery = true;
							break;
						}
					}
				}
			}).start();
		}
	}

	/** 准备测量阶段无法停止测量时的提示 */
	private void showPrepareInfo()
	{
		// Used in the prepare state, both from the button and from the back action.
		UIHelper.showToast(this, "现阶段无法停止测量,请稍后", Gravity.BOTTOM);
	}

	/** 原生蓝牙的接受线程 */
	private class ReceiveMessageThread extends Thread
	{
		@Override
		public void run()
		{
			synchronized (mLockObj)
			{
				if (mBluetoothSocket != null)
				{
					try
					{
						// 接收数据
						mInInputStream = mBluetoothSocket.getInputStream();
						ArrayList<Byte> dataList = new ArrayList<Byte>();
						int retValue = 0;
						int retryCount = 0;
						// Each pass reads whatever is available, at most 100 bytes, into one list
						// and posts it as one frame. doWithTestData's size checks therefore rely
						// on each read holding exactly one reply.
						while ((!mStopReadThread))
						{
                            LogUtilBase.LogD(null, "===================================mStopReadThread while begin");
							dataList.clear();
							byte[] buffer = new byte[100];
							// Checking available() keeps read from blocking, so the loop keeps
							// seeing mStopReadThread.
							if (mInInputStream != null && mInInputStream.available() > 0)
							{
                                LogUtilBase.LogD(null, "mInInputStream.available()=" + mInInputStream.available());
								retValue = mInInputStream.read(buffer);
							}
							else
							{
								retValue = 0;
							}
							for (int i = 0; i < retValue; i++)
							{
								dataList.add(buffer[i]);
                                LogUtilBase.LogD(null, UtilityBase.getHexStringByByte(buffer[i]) + "=======>len=" + retValue);
							}
							if (retValue > 0)
							{
                                // A copy is posted because dataList is cleared at the start of the
                                // next pass.
                                mHandler.obtainMessage(MSG_START_DATA_LIST, new ArrayList<Byte>(dataList)).sendToTarget();
                                LogUtilBase.LogD(null, "===================================" + dataList.size());
								// Any data resets the silence counter.
								retryCount = 0;
							}
							else
							{
								// 如果长时间没有收到数据也就表示连接错误
								if (mReceiveDataIng || mInInputStream.available() <= 0)
								{
									retryCount++;
                                    LogUtilBase.LogD(null, "=================================== len=" + retValue);

									// Twenty empty polls in a row, with 100 ms sleeps between
									// them, means about two seconds of silence and counts as a
									// lost connection. The handler then stops the reader, because
									// this thread cannot stop itself.
									if (retryCount >= 20)
									{
                                        LogUtilBase.LogD(null, "ReceiveMessageThread  retryCount=" + retryCount);
										mHandler.sendEmptyMessage(MSG_MEASURE_EXCEPTION_FAIL);
										break;
									}
								}
							}
							try
							{
								// 这里是为了使协议都返回来再去处理逻辑，导致读取数据的间隔
								Thread.sleep(SLEEP_RECEIVE_TIME);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
                            LogUtilBase.LogD(null, "===================================mStopReadThread while end");
						}
					}
					catch (IOException e)
					{
						e.printStackTrace();
                        LogUtilBase.LogD(null, "ReceiveMessageThread  exception");
						// An I/O error while getting or reading the stream reports the same
						// failure as silence.
						mHandler.sendEmptyMessage(MSG_MEASURE_EXCEPTION_FAIL);
					}
				}
				else
				{
                    LogUtilBase.LogD(null, "ReceiveMessageThread  mBluetoothSocket null");
					// A reader started without a socket fails at once.
					mHandler.sendEmptyMessage(MSG_MEASURE_EXCEPTION_FAIL);
				}
			}
		}
	}

	private void startReceiveMessageThread()
	{
		// A second call while a reader exists does nothing; only stopReceiveMessageThread clears
		// the field.
		if (mReceiveMessageThread == null)
		{
			mReceiveMessageThread = new ReceiveMessageThread();
			mReceiveMessageThread.start();
            LogUtilBase.LogD(null, "===================================startReceiveMessageThread");
		}
	}

	private void stopReceiveMessageThread()
	{
		if (mReceiveMessageThread != null)
		{
			// Resets the step flags so the next session starts again from the connect reply.
			// mReceiveCheckPower is left alone here and is cleared by sendBTStartTest instead.
			mReceiveConnect = false;
			mReceiveStart = false;
			mReceiveDataIng = false;
			mRequestStopTest = false;
			// The reader sees this flag at its next loop check. interrupt only cuts a current
			// sleep short, and its exception is caught inside the loop.
			mStopReadThread = true;
			if (mReceiveMessageThread.isAlive())
			{
				mReceiveMessageThread.interrupt();
			}
			// Clearing the field allows a fresh reader, which waits on mLockObj until the old one
			// has left.
			mReceiveMessageThread = null;
            LogUtilBase.LogD(null, "===================================stopReceiveMessageThread");
		}
	}

	/** 开启检测的方法，先检测电量（新设备会把电量放在检测开始后通知内部） */
	private void sendStartTest()
	{
		// On the BLE path the start sequence begins with a battery query, and the actual start
		// command is sent from onPower; the button stays in prepare mode meanwhile.
		if (mBPDevice != null)
		{
			sendBleStartTest();
			sendPrepareTestUI();
		}
		else
		{
			sendBTStartTest();
		}
	}

	private void sendBTStartTest()
	{
		// A running reader means a session is already open, so a repeated start does nothing.
		if (mReceiveMessageThread == null)
		{
			if (mBluetoothSocket == null)
			{
				// 这里是串口连接失败
				mHandler.sendEmptyMessage(MSG_MEASURE_EXCEPTION_FAIL);
			}
			else
			{
				// 这里是连接成功，开始测量
				boolean sendFlag = sendTestMessage(SEND_CONNECT_PRESSURE);
				// After the connect frame is written, the stop and power-step flags are cleared
				// before the reader starts, so the first frames go through the connect and power
				// checks.
				if (sendFlag)
				{
                    LogUtilBase.LogD(null, "sendStartTest");
					mStopReadThread = false;
					mReceiveCheckPower = false;
					startReceiveMessageThread();
				}
				else
				{
					mHandler.sendEmptyMessage(MSG_MEASURE_EXCEPTION_FAIL);
				}
			}
		}
	}

	private void sendBleStartTest()
	{
		// The battery value comes back through the onPower callback.
		BleNativeEnuoBPDevice nativeDevice = (BleNativeEnuoBPDevice) mBPDevice.getNativeDevice();
		nativeDevice.sendGetBatteryValue();
	}

	private void sendPrepareTestUI()
	{
		mStartBtn.setBackgroundResource(R.drawable.btn_blue_selector);
		mStartBtn.setText("准备测量");
		mStartBtn.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_white));
		// With the PREPARE tag a click only shows showPrepareInfo's toast.
		mStartBtn.setTag(TAG_BTN_PREPARE_TEST);
		mStartBtn.setEnabled(true);
	}

	/** 当新血压计过程开始时通知的事件 */
	private void sendStartTestUI()
	{
		mStartBtn.setBackgroundResource(R.drawable.btn_blue_selector);
		mStartBtn.setText(R.string.blood_pressure_stop_test);
		mStartBtn.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_white));
		// With the STOP tag the next click sends the stop command.
		mStartBtn.setTag(TAG_BTN_STOP_TEST);
		mStartBtn.setEnabled(true);
	}

	/**
	 * Handles a classic connection success: ends any old reader, shows the connected state and
	 * puts the button into start mode.
	 */
	private void updateStartTestState()
	{
		// Stopping first also clears the step flags left by any earlier session.
		stopReceiveMessageThread();

		mBtImgBtn.setBackgroundResource(R.drawable.bluetooth_connect);
		mBtConStateTV.setText(R.string.blood_pressure_connnect_device);
		// 设置button用的背景选择器，点击之后背景变化、字的颜色变化
		mStartBtn.setBackgroundResource(R.drawable.btn_white_shape_selector);
		mStartBtn.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_red));
		mStartBtn.setClickable(true);
		// 设置照其标签来区分是开始和停止
		mStartBtn.setTag(TAG_BTN_START_TEST);
	}

	/*** 发送停止测量数据 */
	public void sendStopTest()
	{
		// Same routing as sendStartTest: a held BLE device is used before the socket.
		if (mBPDevice != null)
		{
			sendBleStopTest();
		}
		else
		{
			sendBTStopTest();
		}
	}

	public void sendBTStopTest()
	{
		// Without a socket the failure message finishes the activity.
		if (mBluetoothSocket == null)
		{
			// 这里是串口连接失败
			mHandler.sendEmptyMessage(MSG_MEASURE_EXCEPTION_FAIL);
		}
		else
		{
			boolean sendFlag = sendTestMessage(SEND_STOP_PRESSURE);
			// 发送停止测量信号
			if (sendFlag)
			{
                LogUtilBase.LogD(null, "sendStopTest");
				// Makes doWithTestData treat the next frame of stop-reply length as the answer to
				// this stop.
				mRequestStopTest = true;
			}
			else
			{
				mHandler.sendEmptyMessage(MSG_MEASURE_EXCEPTION_FAIL);
			}
		}
	}

	public void sendBleStopTest()
	{
		// The device answers through onStopTest.
		BleNativeEnuoBPDevice nativeDevice = (BleNativeEnuoBPDevice) mBPDevice.getNativeDevice();
		nativeDevice.sendStopTest();
	}

	private void sendStopTestUI()
	{
		mStartBtn.setBackgroundResource(R.drawable.btn_white_shape_selector);
		mStartBtn.setText(R.string.blood_pressure_start_test);
		mStartBtn.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_red));
		// With the START tag the next click begins a new measurement.
		mStartBtn.setTag(TAG_BTN_START_TEST);
		mStartBtn.setEnabled(true);
	}

	/*** 接受消息后进行的过程 */
	private void doWithTestData(ArrayList<Byte> dataList)
	{
		// Runs on the main thread for each frame and ignores null or empty lists. The flags form a
		// chain checked in order: connect reply, power reply, start reply, then a stop reply or
		// measurement frames. Each stage acts only after all earlier stages are set.
		if (dataList != null && dataList.size() > 0)
		{
			int size = dataList.size();
			// 如果连接不正常则直接终止 需要重新连接,并且血压计没有收到连接状态正常的数据，也不再接受其他命令
			if (!mReceiveConnect)
			{
				// A size mismatch already counts as failure; an equal size still needs every byte
				// to match.
				boolean hasOffset = size != RECEIVE_CONNECT_PRESSURE.length;
				if (size == RECEIVE_CONNECT_PRESSURE.length)
				{
					for (int i = 0; i < RECEIVE_CONNECT_PRESSURE.length; i++)
					{
						byte data01 = (byte) RECEIVE_CONNECT_PRESSURE[i];
						byte data02 = (byte) dataList.get(i);
						if (!(data01 == data02))
						{
							hasOffset = true;
							break;
						}
					}
				}

				// 接收到连接正常的字符串
				if (!hasOffset)
				{
					// Connect confirmed, so the power query follows on the same socket.
					mReceiveConnect = true;

					// 发送血压计开启检查电量的命令
					sendTestMessage(SEND_CHECK_POWER_PRESSURE);
				}
				else
				{
					// Any other frame at this stage ends the session and resets the button.
					UIHelper.showToast(this, R.string.bluetooth_fail_receive_connect, Gravity.CENTER);
                    LogUtilBase.LogD(null, "bluetooth_fail_receive_connect====>size=" + size);
					// 接收到连接错误，停止接受数据的线程
					stopReceiveMessageThread();
					sendStopTestUI();
				}
			}
			// 发送测量检查电量指令，血压计会自动反馈开启检测(在接受到状态电量的下一次就是准备开启测量状态)
			else if (!mReceiveCheckPower)
			{
				// The power reply is nine bytes long, and only its first six are compared with
				// RECEIVE_CHECK_POWER_PRESSURE.
				boolean hasCheckOffset = size != 9;
				if (size == 9)
				{
					for (int i = 0; i < RECEIVE_CHECK_POWER_PRESSURE.length; i++)
					{
						byte data01 = RECEIVE_CHECK_POWER_PRESSURE[i];
						byte data02 = dataList.get(i);
						if (!(data01 == data02))
						{
							hasCheckOffset = true;
                            LogUtilBase.LogD(null, "bluetooth_fail_receive_check_power====>index=" + i);
							break;
						}
					}
				}
				// 这里的判断表示该数据为正常连接
				if (!hasCheckOffset)
				{
					// The bytes at size-3 and size-2 (indices 6 and 7) hold the value, high byte
					// first, and the last byte is not read. Their hex texts are joined and parsed
					// in base 16: "0E" and "10" give "0E10", which is 3600, just enough to
					// continue.
					String powerHighHex = UtilityBase.getHexStringByByte(dataList.get(size - 3));
					String powerLowHex = UtilityBase.getHexStringByByte(dataList.get(size - 2));
					String returnStr = powerHighHex + powerLowHex;
					int powerValue = Integer.parseInt(returnStr, 16);
                    LogUtilBase.LogD(null, "bluetooth_success_receive_check_power====>power=" + powerValue + "mv");
					if (powerValue < POWER_TOO_LOW)
					{
						UIHelper.showToast(this, R.string.blood_pressure_device_no_power, Gravity.BOTTOM);
						stopReceiveMessageThread();
					}
					else
					{
						// The power step is marked done before start is sent, so the start reply
						// falls to the next branch.
						mReceiveCheckPower = true;
                        LogUtilBase.LogD(null,"start_pressure-------启动测量");

						sendTestMessage(SEND_START_PRESSURE);
					}
					// 发送开始测量指令，血压计返回指令数组下一个就是过程中的指令
				}
				// 电量应答不正确
				else
				{
                    LogUtilBase.LogD(null, "bluetooth_fail_receive_check_power====>size=" + size);
					stopReceiveMessageThread();
					sendStopTestUI();
				}
			}
			// 如果发送开始测量成功指令后，就表示血压计已经开始测量
			else if (!mReceiveStart)
			{
				// Same length-then-bytes comparison as for the connect reply.
				boolean hasStartOffset = size != RECEIVE_START_PRESSURE.length;
				if (size == RECEIVE_START_PRESSURE.length)
				{
					for (int i = 0; i < RECEIVE_START_PRESSURE.length; i++)
					{
						byte data01 = RECEIVE_START_PRESSURE[i];
						byte data02 = dataList.get(i);

						if (!(data01 == data02))
						{
							hasStartOffset = true;
							break;
						}
					}
				}
				// 接收协议一致，开始测量
				if (!hasStartOffset)
				{
					// From now on frames go to stop-reply or measurement handling.
					mReceiveStart = true;
					// 发送一个开启全部过程的流程
					sendStartTestUI();
				}
				// 不一致，不测量
				else
				{
					UIHelper.showToast(MainBloodPressureActivity.this, R.string.bluetooth_fail_receive_begin, Gravity.CENTER);
                    LogUtilBase.LogD(null, "bluetooth_fail_receive_begin====>size=" + size);
					stopReceiveMessageThread();
					sendStopTestUI();
				}
			}
			// 已请求终止测量时，接收血压计返回的停止测量应答
			else if (mRequestStopTest && size == RECEIVE_STOP_PRESSURE.length)
			{
				// A mismatch shows a toast and stops the reader. A full match stops the reader and
				// restores start mode.
				boolean hasStartOffset = false;
				for (int i = 0; i < RECEIVE_STOP_PRESSURE.length; i++)
				{
					byte data01 = (byte) RECEIVE_STOP_PRESSURE[i];
					byte data02 = (byte) dataList.get(i);
					if (!(data01 == data02))
					{
						hasStartOffset = true;
						// 不一致，不测量
						UIHelper.showToast(MainBloodPressureActivity.this, R.string.bluetooth_fail_receive_stop, Gravity.CENTER);
                        LogUtilBase.LogD(null, "bluetooth_fail_receive_stop====>index=" + i);
						stopReceiveMessageThread();
						break;
					}
				}
				if (!hasStartOffset)
				{
					stopReceiveMessageThread();
					sendStopTestUI();
				}
			}
			// 这里应该是测量时接收到的数据集合
			else
			{
				// Any frame past the start reply, except a matched stop reply, marks a measurement
				// in progress. This flag blocks the record link and makes the back action send
				// stop.
				mReceiveDataIng = true;

				// 如果接收的数据出错，就重新测量
				if (size == 8)
				{
					// An 8-byte frame is an error report only if its first six bytes equal
					// RECEIVE_TEST_ERROR_PRESSURE. Both sides are Byte, so equals compares their
					// values.
					boolean hasStartOffset = true;
					for (int i = 0; i < RECEIVE_TEST_ERROR_PRESSURE.length; i++)
					{
						if (!RECEIVE_TEST_ERROR_PRESSURE[i].equals(dataList.get(i)))
						{
							hasStartOffset = false;
							break;
						}
					}
					// 协议相同
					if (hasStartOffset)
					{
						// The locals are byte so that autoboxing to Byte lets equals match the
						// list's Byte elements; an int would never equal a Byte.
						byte errorState1 = 1;
						byte errorState2 = 2;
						byte errorState3 = 4;
						byte errorState4 = 7;
						// Byte 6 picks the toast: 1, 2, 4 and 7 each have their own message, and
						// any other value gets the generic one. In every case the session ends
						// afterwards.
						if (dataList.get(6).equals(errorState1))
						{
							UIHelper.showToast(MainBloodPressureActivity.this, R.string.blood_pressure_state_is_right, Gravity.CENTER);
                            LogUtilBase.LogD(null, "=====>请检查血压计佩戴是否正确 ");

						}
						else if (dataList.get(6).equals(errorState2))
						{
							UIHelper.showToast(MainBloodPressureActivity.this, R.string.blood_pressure_state_cuff_loose, Gravity.CENTER);
                            LogUtilBase.LogD(null, "=====>血压计袖带过松或漏气");
						}
						else if (dataList.get(6).equals(errorState3))
						{
							UIHelper.showToast(MainBloodPressureActivity.this, R.string.blood_pressure_state_keep_quiet, Gravity.CENTER);
                            LogUtilBase.LogD(null, "=====>请保持安静 重新测量 ");

						}
						else if (dataList.get(6).equals(errorState4))
						{
							UIHelper.showToast(MainBloodPressureActivity.this, R.string.blood_pressure_state_power_low, Gravity.CENTER);
                            LogUtilBase.LogD(null, "=====>血压计电量低，请充电 ");
						}
						else
						{
							UIHelper.showToast(MainBloodPressureActivity.this, R.string.bluetooth_fail_receive_ing, Gravity.CENTER);
                            LogUtilBase.LogD(null, "=====>bluetooth_fail_receive_ing 测量出错，请重新测量" + String.valueOf(dataList.get(6)) + "/ "
                                                                   + String.valueOf(dataList.get(7)));
						}
						stopReceiveMessageThread();
						sendStopTestUI();
					}
				}
				// 如果接收数据是血压计发出的测量中的数据
				if(size == 13)
				{
					// 血压计发过来的过程的数据
					byte flagtValue = dataList.get(size - 6);
					// 算出血压值（这里不一定完全正确）
					int preValue = (UtilityBase.toTenInt(flagtValue) << 8) + (UtilityBase.toTenInt(dataList.get(size - 6)) ^ UtilityBase.toTenInt(dataList.get(size - 3)));
                    // Thirteen-byte frames are live values shown with %03d, so 85 appears as
                    // "085".
                    LogUtilBase.LogD(null, "p=========>>" + String.valueOf(preValue));
					// 更新血压计测量值
					mBloodPreValueTV.setText(String.format("%03d", preValue));
				}
				// 如果完全数据等于20时，就是整个开始测量到获得收缩压舒张压脉率的值
				else if(size == 20)
				{
					// 判断发过来的数是最后一组数
					for (int i = 0; i < RECEIVE_TEST_RESULT_PRESSURE.length; i++)
					{
						// A 20-byte frame whose first six bytes differ from
						// RECEIVE_TEST_RESULT_PRESSURE is logged and dropped, and the session
						// keeps running.
						if (!dataList.get(i).equals(RECEIVE_TEST_RESULT_PRESSURE[i]))
						{
                            LogUtilBase.LogD(null, "发生错误数据=========>>" + dataList.toString());
							return;
						}
					}
					// Each reading is the XOR of two neighbouring bytes: pulse from size-3 and
					// size-2, diastolic from size-5 and size-4, systolic from size-7 and size-6.
					// For example, toTenInt values 200 and 80 give 200 ^ 80 = 152.
					int pul0 = UtilityBase.toTenInt(dataList.get(size - 2));
					int pul1 = UtilityBase.toTenInt(dataList.get(size - 3));
					int dia0 = UtilityBase.toTenInt(dataList.get(size - 4));
					int dia1 = UtilityBase.toTenInt(dataList.get(size - 5));
					int sys0 = UtilityBase.toTenInt(dataList.get(size - 6));
					int sys1 = UtilityBase.toTenInt(dataList.get(size - 7));
					int pulPre = pul1 ^ pul0;
					int diaPre = dia1 ^ dia0;
					int sysPre = sys1 ^ sys0;
                    LogUtilBase.LogD(null, "pul=========>>" + String.valueOf(pulPre));
                    LogUtilBase.LogD(null, "dia=========>>" + String.valueOf(diaPre));
                    LogUtilBase.LogD(null, "sys=========>>" + String.valueOf(sysPre));
					// The reader is stopped and the button reset before the detail page opens, so
					// coming back finds the start state.
					stopReceiveMessageThread();
					sendStopTestUI();
					// The extras keys pul, dia and sys are the same ones the BLE onResult path
					// uses.
					Intent intent = new Intent(MainBloodPressureActivity.this, BloodPressureDataDetailActivity.class);
					// 把测量完的血压数据发送到指定页面
					intent.putExtra("pul", pulPre);
					intent.putExtra("dia", diaPre);
					intent.putExtra("sys", sysPre);
					intent.putExtra("auto_test", true);
					startActivity(intent);
				}
				// 发生丢包数据
				else
				{
                    // Frames of any other size are only logged.
                    LogUtilBase.LogD(null,"发生丢包数据=========>>" + String.valueOf(size));

				}
			}
		}
	}

	/**
	 * Maps BLE device events onto the same UI states as the classic path: onPower sends the start,
	 * onProgressValue switches to stop mode and arms the watchdog, and onResult, onError and
	 * onStopTest end the measurement. It needs mBPDevice to be non-null.
	 */
	private void addBleBPHandler()
	{
		mBPDevice.setNativeDeviceCallback(new BleNativeEnuoBPDevice.BleNativeRBPDeviceCallback()
		{
			@Override
			public void onStartTest(BleDevice device)
			{
				// Both onStartTest and onStopZero show prepare mode, where clicks and the back
				// action are refused.
				sendPrepareTestUI();
			}

			@Override
			public void onStopZero(BleDevice device)
			{
				sendPrepareTestUI();
			}

			@Override
			public void onResult(BleDevice device, Map<String, String> result)
			{
				// The watchdog is cancelled so it cannot reset the UI after the result.
				if (mCountTimer != null)
				{
					mCountTimer.cancel();
					mCountTimer.purge();
					mCountTimer = null;
				}
				sendStopTestUI();
				Intent intent = new Intent(MainBloodPressureActivity.this, BloodPressureDataDetailActivity.class);
				// 把测量完的血压数据发送到指定页面

				int pul = Integer.parseInt(result.get("pul"));
				// The values arrive as strings and are parsed to int before being passed on.
				int dia = Integer.parseInt(result.get("dia"));
				int sys = Integer.parseInt(result.get("sys"));
				intent.putExtra("pul", pul);
				intent.putExtra("dia", dia);
				intent.putExtra("sys", sys);
				intent.putExtra("auto_test", true);
				startActivity(intent);
			}

			@Override
			public void onProgressStatus(BleDevice device, BleNativeEnuoBPDevice.BPStatus status)
			{
				
			}

			@Override
			public void onProgressValue(BleDevice device, Map<String, String> value)
			{
				// Records when the latest progress value arrived.
				mLastBPTimestamp = System.currentTimeMillis();
				Log.i(TAG, "value:" + value.get("value"));
				// The string value is parsed and padded to three digits, so "7" shows as "007".
				mBloodPreValueTV.setText(String.format("%03d", Integer.parseInt(value.get("value"))));
				sendStartTestUI();
				
				// The 6-second watchdog restarts with every value, so it fires only after a
				// 6-second gap since the latest value. It then resets the button and the display.
				if (mCountTimer != null)
				{
					mCountTimer.cancel();
					mCountTimer.purge();
					mCountTimer = null;
				}
				mCountTimer = new Timer();
				// 长时间没有收到过程数据时复位界面
				mCountTimer.schedule(new TimerTask()
				{

					@Override
					public void run()
					{
						Log.i(TAG, "长时间没有收到过程数据,错误");
						// Does nothing once the activity is destroyed; the UI change goes through
						// runOnUiThread because the task runs on the Timer's thread.
						if (mInstance != null)
						{
							mInstance.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									sendStopTestUI();
									clearBloodPreValue();
								}
							});
						}

					}
				}, 6 * 1000);
			}

			@Override
			public void onError(BleDevice device, Map<String, String> error)
			{
				// The toast text is taken from the device's error map.
				UIHelper.showToast(MainBloodPressureActivity.this, error.get("error"), Gravity.CENTER);
				if (mCountTimer != null)
				{
					mCountTimer.cancel();
					mCountTimer.purge();
					mCountTimer = null;
				}
				clearBloodPreValue();
				sendStopTestUI();
			}

			@Override
			public void onStopTest(BleDevice device)
			{
				// Shows 000, which clearBloodPreValue then sets again.
				mBloodPreValueTV.setText(String.format("%03d", 0));
				if (mCountTimer != null)
				{
					mCountTimer.cancel();
					mCountTimer.purge();
					mCountTimer = null;
				}
				clearBloodPreValue();
				sendStopTestUI();

			}

			@Override
			public void onPower(BleDevice device, int power)
			{
				Log.i(TAG, "power:" + power);
				// A battery value below 50 blocks the start. Otherwise the start command follows
				// the battery query sent by sendBleStartTest.
				if (power < 50)
				{
					UIHelper.showToast(MainBloodPressureActivity.this, R.string.blood_pressure_device_no_power, Gravity.BOTTOM);
					sendStopTestUI();
				}
				else
				{
					BleNativeEnuoBPDevice nativeDevice = (BleNativeEnuoBPDevice) mBPDevice.getNativeDevice();
					nativeDevice.sendStartTest();
				}
			}
		});
	}

	/**
	 * BLE counterpart of updateStartTestState; it leaves any classic reader running.
	 */
	private void updateStartTestStatus()
	{
		mBtImgBtn.setBackgroundResource(R.drawable.bluetooth_connect);
		mBtConStateTV.setText(R.string.blood_pressure_connnect_device);
		// 设置button用的背景选择器，点击之后背景变化、字的颜色变化
		mStartBtn.setBackgroundResource(R.drawable.btn_white_shape_selector);
		mStartBtn.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_red));
		mStartBtn.setClickable(true);
		// 设置照其标签来区分是开始和停止
		mStartBtn.setTag(TAG_BTN_START_TEST);
	}

	private void bondBluetoothDevice(BluetoothDevice device, boolean tempIsOldDevice)
	{
		// Discovery is cancelled first because a discovery still running slows down a connection
		// attempt.
		mBluetoothAdapter.cancelDiscovery();
		mBluetoothDevice = device;
		// A bonded device is connected now. Otherwise createBond is called by reflection and
		// ACTION_BOND_STATE_CHANGED starts ConnectThread later; if the reflective call fails, the
		// page finishes.
		if (mBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED)
		{
			ConnectThread connectThread = new ConnectThread(mBluetoothDevice, tempIsOldDevice);
			connectThread.start();
		}
		else
		{
			try
			{
				Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
				createBondMethod.invoke(mBluetoothDevice);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				UIHelper.showToast(MainBloodPressureActivity.this, R.string.bluetooth_bond_fail, Gravity.CENTER);
				finish();
			}
		}
	}

	/**
	 * 该线程连接血压仪,和低能耗不同的是，其基于蓝牙连接，而低能耗是基于ble连接
	 * 
	 */
	private class ConnectThread extends Thread
	{
		private BluetoothDevice tempDevice;
		/**
		 * True when the device came from the saved-name shortcut; a failed connection then
		 * restarts discovery instead of reporting failure.
		 */
		private boolean tempIsOldDevice;

		public ConnectThread(BluetoothDevice device, boolean isOldDevice)
		{
			tempDevice = device;
			tempIsOldDevice = isOldDevice;
		}

		@Override
		public void run()
		{
			// Tries an insecure RFCOMM socket first and a secure one second, closing the half-made
			// socket after each failure. mBluetoothSocket is written on this thread and read by
			// the main thread and the reader.
			UUID uuid = UUID.fromString(SPP_UUID);
			boolean isConnected = false;
			try
			{
				mBluetoothSocket = tempDevice.createInsecureRfcommSocketToServiceRecord(uuid);
				mBluetoothSocket.connect();
                LogUtilBase.LogD(null, "ConnectThread no connect exception");
				isConnected = true;
			}
			catch (IOException e)
			{
                LogUtilBase.LogD(null, "ConnectThread createInsecureRfcommSocketToServiceRecord exception=====>>" + Log.getStackTraceString(e));
				try
				{
					if (mBluetoothSocket != null)
					{
						mBluetoothSocket.close();
					}
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
			}
            LogUtilBase.LogD(null, "ConnectThread createInsecureRfcommSocketToServiceRecord isConnected=" + isConnected);
			if (isConnected == true)
			{
				// The name is saved for the reconnect shortcut in startDiscoveryBluetooth.
				AppConfig.setConfig("blueDeviceLastName", tempDevice.getName());
				mHandler.obtainMessage(MSG_CONNECT_SUCCESS).sendToTarget();
			}
			else
			{
				try
				{
					// 非安全连接失败后改用安全连接
					mBluetoothSocket = tempDevice.createRfcommSocketToServiceRecord(uuid);
					mBluetoothSocket.connect();
					isConnected = true;
				}
				catch (IOException e)
				{
                    LogUtilBase.LogD(null, "ConnectThread createRfcommSocketToServiceRecord exception=====>>" + Log.getStackTraceString(e));
					try
					{
						if (mBluetoothSocket != null)
						{
							mBluetoothSocket.close();
						}
					}
					catch (IOException e1)
					{
						e1.printStackTrace();
					}
				}
                LogUtilBase.LogD(null, "ConnectThread createRfcommSocketToServiceRecord isConnected=" + isConnected);
				if (isConnected)
				{
					// 用来判断最后连接的设备名称
					AppConfig.setConfig("blueDeviceLastName", tempDevice.getName());
					// 用来更改界面中的UI
					mHandler.obtainMessage(MSG_CONNECT_SUCCESS).sendToTarget();
				}
				else
				{
					// 尝试重新连接之前的血压计，如果连接不上则释放
					if (tempIsOldDevice)
					{
						// A remembered device that fails both attempts sends the flow back to
						// discovery, started from this thread.
						startDiscoveryBluetooth(true);
					}
					else
					{
						// 更新界面中血糖仪的UI
						mHandler.obtainMessage(MSG_CONNECT_FAIL).sendToTarget();
					}
				}
			}
		}
	}

	/** 发送消息包 */
	private boolean sendTestMessage(byte[] values)
	{
		// Called on the main thread from click and handler paths, so the 100 ms sleep blocks the
		// caller before each write.
		try
		{
			Thread.sleep(SLEEP_SEND_TIME);
		}
		catch (InterruptedException e2)
		{
			e2.printStackTrace();
		}
		boolean isFinish = false;
		// 如果socket是空则表示连接错误
		if (mBluetoothSocket == null)
		{
			UIHelper.showToast(MainBloodPressureActivity.this, "蓝牙尚未连接", Gravity.CENTER);
		}
		else
		{
			try
			{
				// The output stream is fetched again on every call.
				mOutputStream = mBluetoothSocket.getOutputStream();
				if (mOutputStream != null)
				{
					// 刷新当前数据流，使的数据不产生影响
					mOutputStream.flush();
					// 发送数据
					mOutputStream.write(values);
					// 发送成功
					isFinish = true;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// After an error the output stream is closed and false is returned;
				// sendBTStartTest and sendBTStopTest then post the failure message.
				try
				{
					if (mOutputStream != null)
					{
						mOutputStream.flush();
						mOutputStream.close();
					}
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
			}
		}
		// True only when the write finished without an exception.
		return isFinish;
	}

	/** 开始按钮的点击监听 */
	class MyViewOnClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			int rid = v.getId();
			switch (rid)
			{
			case R.id.blood_pressure_start_btn:
				// 如果tag标签等于10的话就是开始检测，等于11的话就是停止检测，等于12的话是准备测量
				int tag = (Integer) v.getTag();
				// Unboxing needs a tag to be set. init leaves the tag unset while the button is
				// unclickable, and both connect paths set TAG_BTN_START_TEST.
				if (tag == TAG_BTN_START_TEST)
				{
					sendStartTest();
				}
				else if (tag == TAG_BTN_STOP_TEST)
				{
					sendStopTest();
				}
				else if (tag == TAG_BTN_PREPARE_TEST)
				{
					showPrepareInfo();
				}
				break;

			default:
				break;
			}

		}
	}

	@Override
	public void onTopbarLeftButtonSelected()
	{
		// Same handling as the hardware back key.
		handleBackAction();
	}

	@Override
	public void onTopbarRightTextViewSelected()
	{
		// The record page is blocked while a classic measurement runs, or while the button shows
		// the prepare or stop text.
		String btnContent = mStartBtn.getText().toString();
		if (mReceiveDataIng)
		{
			UIHelper.showToast(MainBloodPressureActivity.this, R.string.bluetooth_jump_record_check, Gravity.CENTER);
			return;
		}
		else if (btnContent.equals("准备测量") || btnContent.equals("停止测量"))
		{
			UIHelper.showToast(MainBloodPressureActivity.this, R.string.bluetooth_jump_record_check, Gravity.CENTER);
			return;
		}
		// Otherwise the record list opens on top of this page.
		Intent intent = new Intent(MainBloodPressureActivity.this, RecordBloodPressureActivity.class);
		startActivity(intent);
	}

}
