/*
 * Runs a blood-glucose test and a correction session as a state machine over one shared instance.
 * Command methods set a waiting State and, for most of them, call BloodGlucoseInterface. Device
 * replies then arrive at onCallback as a value and a Msg ordinal. onCallback checks the reply
 * against the current State, moves to the next State, and posts a Handler message with what 101
 * whose bundle holds the chosen action string. The instance, Context and Handler are static, so
 * getInstance must be called before any command or callback. When a test finishes, operateData
 * turns the stored current and temperature into mResult using the algorithm chosen by setTestType.
 */
package com.zalvilix.blood.transf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.JaltaVan.TestComputer;
import com.BelleTo.BelleTo;
import com.XNScomputer.XNSComputer;
import com.zalvilix.app360.BloodCodeInputActivity;
import com.zalvilix.lib.utils.LogUtilBase;

public class TransfManager {
	private static final String TAG = "bsbuddy-TransfManager";

	// 获取客户端状态
	public static final String ACTION_GET_CLIENT_STATE = "com.android.bsbuddy.transf.GET_CLIENT_STATE";
	// 获取客户端状态失败
	public static final String ACTION_GET_CLIENT_STATE_FAIL = "com.android.bsbuddy.transf.GET_CLIENT_STATE_FAIL";
	// 请求设置测试类型失败
	public static final String ACTION_SET_TEST_TYPE_FAIL = "com.android.bsbuddy.transf.SET_TEST_TYPE_FAIL";
	// 检测到测试条插入
	public static final String ACTION_INSERT_TEST_STRIP = "com.android.bsbuddy.transf.INSERT_TEST_STRIP";
	// 等待插入测试条
	public static final String ACTION_WAITING_INSERT_TEST_STRIP = "com.android.bsbuddy.transf.WAITING_INSERT_TEST_STRIP";
	// 测试条超时
	public static final String ACTION_TEST_STRIP_OVERTIME = "com.android.bsbuddy.transf.TEST_STRIP_OVERTIME";
	// 滴血
	public static final String ACTION_DRIP_BLOOD = "com.android.bsbuddy.transf.DRIP_BLOOD";
	// 未滴血
	public static final String ACTION_NO_DRIP_BLOOD = "com.android.bsbuddy.transf.NO_DRIP_BLOOD";
	// 测试完成
	public static final String ACTION_TEST_COMPLETE = "com.android.bsbuddy.transf.TEST_COMPLETE";
	// 拔出测试条
	public static final String ACTION_PULL_TEST_STRIP = "com.android.bsbuddy.transf.PULL_TEST_STRIP";
	// 开始初始化串口
	public static final String ACTION_INIT_UART = "com.android.bsbuddy.transf.INIT_UART";
	// 未插入测试条
	public static final String ACTION_NO_TEST_STRIP = "com.android.bsbuddy.transf.NO_TEST_STRIP";
	// 无回应
	public static final String ACTION_NO_RESPONSE = "com.android.bsbuddy.transf.NO_RESPONSE";

	// 开始校正失败
	public static final String ACTION_START_CORRECT_FAIL = "com.android.bsbuddy.transf.START_CORRECT_FAIL";
	// 设置环境温度失败
	public static final String ACTION_SET_ENV_TEMP_FAIL = "com.android.bsbuddy.transf.SET_ENV_TEMP_FAIL";

	// 获取SN号成功
	public static final String ACTION_GET_SN_OK = "com.android.bsbuddy.transf.GET_SN_OK";

	// 获取SN号失败
	public static final String ACTION_GET_SN_FAIL = "com.android.bsbuddy.transf.GET_SN_FAIL";

	// 校正完成
	public static final String ACTION_CORRECT_COMPLETE = "com.android.bsbuddy.transf.CORRECT_COMPLETE";
	// 定时器触发
	public static final String ACTION_TIMER_TICK = "com.android.bsbuddy.transf.TIMER_TICK";
	
	// 状态
	public static enum State {
		STATE_NONE, 								// 无所事事
		STATE_WAITING_READY, 					// 等待获取客户端状态返回
		STATE_READY, 							// 客户端已就绪
		STATE_WAITING_SET_TEST_TYPE,			// 等待设置测试类型
		STATE_SET_TEST_TYPE,					// 设置测试类型
		STATE_WAITING_INSERT_TEST_STRIP,		// 等待测试条插入
		STATE_INSERT_TEST_STRIP,				// 已插入测试条
		STATE_WAITING_TEST_STRIP_OVERTIME,		// 等待测试条超时
		STATE_TEST_STRIP_OVERTIME,				// 测试条超时
		STATE_WAITING_DRIP_BLOOD,				// 等待滴血
		STATE_DRIP_BLOOD,						// 已滴血
		STATE_WAITING_TEST_COMPLETE,			// 等待测试完成
		STATE_TEST_COMPLETE,					// 测试完成
		STATE_WAITING_PULL_TEST_STRIP,			// 等待拔出测试条
		STATE_PULL_TEST_STRIP,					// 测试条已拔出
		STATE_NO_TEST_STRIP,					// 未插入测试条
		STATE_NO_DRIP_BLOOD,					// 未滴血
		STATE_ERR,								// 发生错误，超时
		STATE_WAITING_START_CORRECT,			// 等待校正模式开启
		STATE_START_CORRECT,					// 校正模式已开启
		STATE_WAITING_VOLTAGE_PLUS,				// 等待电压升高
		STATE_VOLTAGE_PLUS,						// 电压升高

		STATE_WAITING_VOLTAGE_REDUCE,			// 等待电压降低
		STATE_VOLTAGE_REDUCE,					// 电压降低

		STATE_WAITING_GET_ENV_TEMP,				// 等待当前温度值
		STATE_GET_ENV_TEMP,						// 当前温度值

		STATE_WAITING_SET_ENV_TEMP,				// 等待设置参考温度值
		STATE_SET_ENV_TEMP,						// 设置参考温度值

		STATE_WAITING_CORRECT_COMPLETE,			// 等待校正完成
		STATE_CORRECT_COMPLETE,					// 校正完成

		STATE_WAITING_GET_SN,					// 等待获取SN号完成
		STATE_GET_SN,							// 获取SN号完成
	};

	// 消息类型，按序号传入 onCallback
	public static enum Msg {
		/**
		 * Replies name their message by ordinal, so inserting or reordering constants here changes
		 * the meaning of every incoming type value.
		 */
		MSG_NULL,							// 无消息
		MSG_GET_DEV_STATUS,					// 获取仪器状态
		MSG_GET_CURRENT_TEMPERATURE,		// 获取当前环境温度
		MSG_GET_BATT_LEVEL,					// 获取电池电量
		MSG_GET_ID,							// 获取ID 号
		MSG_GET_SW_VERSION,					// 获取软件版本
		MSG_GET_HW_VERSION,					// 获取硬件版本
		MSG_SET_DETECT_MODE,				// 设置测试模式
		MSG_RECEIVE_DATA,					// 接收测试结果
		MSG_RECEIVE_DATA_I,					// 接收环境温度
		
		MSG_STRIP_INSERT_OR_NOT,			// 设备是否插入试纸
		MSG_START_BLOOD_TEST,				// 开始血样检测
		MSG_END_BLOOD_TEST,					// 检测完成
		MSG_START_REGULATE,					// 开始校正
		MSG_DAC_OUTPUT,						// DAC 输出
		MSG_SET_TEMP_COMPENSATION,			// 设置温度补偿系数
		MSG_GET_COE,						// 获取测试系数
		MSG_CLOSE_REGULATE,					// 关闭校正
		MSG_STRIP_OVERTIME,					// 试纸超时
		MSG_RESEND,							// 重发
		
		MSG_STRIP_OUT,						// 检测条拔出
		MSG_STRIP_NO_BLOOD,					// 未滴血
		MSG_NO_STRIP,						// 无检测条
		MSG_NO_RESPONSE,					// 无回应
		MSG_RECEIVE_DATA_II,				// 接收温度补偿系数
		MSG_SET_SN,							// 写SN号
		MSG_GET_SN,							// 读SN号

		MSG_RECEIVE_DATA_III,				// 接收第二次的测试结果

		// 校正模式下所有接受到的返回都使用MSG_RECEIVE_REGULATE_DATA开头的消息
		MSG_RECEIVE_REGULATE_DATA,			// 接受的环境温度
		// 0-800 为接受的校正电流
		MSG_RECEIVE_REGULATE_DATA_I,		// MSG为2000时，为电压升高；MSG为3000时，为电压降低
		MSG_RECEIVE_REGULATE_DATA_II,		// 电压升高和电压降低中反馈的ADC值
		MSG_RECEIVE_REGULATE_DATA_III,		// 设置参考的环境温度(0-450)
		MSG_RECEIVE_REGULATE_DATA_IV,		// 25度下的校正电流
		MSG_RECEIVE_REGULATE_DATA_V,		// 校正电流对应的系数

		MSG_REGULATE_VOLTAGE_UP,			// 电压升高
		MSG_REGULATE_VOLTAGE_DOWN,			// 电压降低
		MSG_SET_TEMPERATURE,				// 设置当前温度
		
		MSG_TIMER_TICK						// 定时器的通知
	};
	
	/**
	 * Set only on the error paths of STATE_WAITING_READY: the nonzero device status, or 3 for a
	 * low battery. Otherwise it keeps its last value.
	 */
	public int getStateCode() {
		return stateCode;
	}
	
	/**
	 * Each field below is read and written through mInstance inside onCallback. Values from an
	 * earlier test stay until a new reply replaces them.
	 */
	private State mState;	
	private int current_val ;
	private float temp_val;
	private int compansation_I_val ;
	private int compansation_II_val ;

	/**
	 * Static and shared by every caller. The most recent getInstance call decides which Context
	 * and Handler receive updates.
	 */
	private static Context mContext;
	private static Handler mHandler;
	private static TransfManager mInstance = null;

	/*
	 * 配置数据，用于交互的
	 */
	private int mType;
	private String mCode;	
	private String mResult;
	private int stateCode;
	
	/**
	 * Creates the instance on first use and replays a MSG_NULL callback. In STATE_NONE that
	 * callback matches no branch, so nothing is posted. On later calls it only replaces the stored
	 * handler and context.
	 */
	public static TransfManager getInstance(Context ctx, Handler handler) {
		if (mInstance == null) {
			Log.i(TAG, "getInstance mInstance=" + mInstance);
			mInstance = new TransfManager();
			mHandler = handler;
			mContext = ctx;
			mInstance.onCallback(-1, TransfManager.Msg.MSG_NULL.ordinal());	
		} 
		else {
			mHandler = handler;
			mContext = ctx;
		}
		return mInstance;
	}
	/**
	 * Replaces only the context and keeps any handler already stored, so updates still go to the
	 * earlier registrant.
	 */
	public static TransfManager getInstance(Context ctx) {
		if (mInstance == null) {
			Log.i(TAG, "getInstance mInstance=" + mInstance);
			mInstance = new TransfManager();
			mContext = ctx;
			mInstance.onCallback(-1, TransfManager.Msg.MSG_NULL.ordinal());	
		} 
		else {
			mContext = ctx;
		}
		return mInstance;
	}
	/**
	 * The next getInstance builds a fresh instance in STATE_NONE; the stored context is cleared and
	 * the argument is only logged.
	 */
	public static void destroy(Handler context) {
		Log.i(TAG, "destroy context=" + context);
		if (mInstance != null) {
			mHandler = null;
			mContext = null;
			mInstance = null;
		}
	}
	
	public State getState() {
		return mState;
	}

	public void setState(State state) {
		Log.i(TAG, "setState oldstate=" + mState + " newstate=" + state);
		mState = state;
	}

	/**
	 * Stores a copy of the code for operateData. A null argument throws from the String
	 * constructor, and the method otherwise always returns 0.
	 */
	public int setTestCode(String testCode) {
		Log.i(TAG, "setTestCode mState=" + mState + " testCode=" + testCode);
		mCode = new String(testCode);
		return 0;
	}
	
	public String getResult() {
		Log.i(TAG, "getResult mResult=" + mResult);
		return mResult;
	}
	
	public int getCurrentVal() {
		Log.i(TAG, "getCurrentVal current_val=" + current_val);
		return current_val;
	}	
	public float getTemp() {
		Log.i(TAG, "getTemp temp_val=" + temp_val);
		return temp_val;
	}
	/**
	 * Returns the second compensation value, not compansation_I_val.
	 */
	public int getCompansation() {
		Log.i(TAG, "getCompansation compansation_II_val=" + compansation_II_val);
		return compansation_II_val;
	}
	public TransfManager() {
		Log.i(TAG, "TransfManager()");
		mState = State.STATE_NONE;	
		current_val = 0;
		temp_val = 0;
		compansation_I_val = 0;
		compansation_II_val = 0;
	}
	
	/**
	 * Uses mInstance rather than this, so it must not run before getInstance has created the
	 * instance. A type outside the Msg range throws ArrayIndexOutOfBoundsException from values().
	 */
	public void onCallback(int data, int type) {
		System.out.println("onCallback mState=" + mInstance.mState + " type=" + type + " data=" + data);
		Log.i(TAG, "onCallback mState ---------- " + mInstance.mState + " type=" + type + " data=" + data);

		// The Intent is never sent. Only its action string, plus the extras copied into the
		// bundle, reach the handler.
		Intent intent = new Intent();
		Msg msg_type = Msg.values()[type];
		Bundle bundle = new Bundle();
		// These five replies are handled the same way in any state, before the per-state switch.
		// Each one overrides whatever step is pending.
		if (msg_type == Msg.MSG_STRIP_OUT){
			
			Log.i(TAG, "pull out strip"); 
			mInstance.mState = State.STATE_PULL_TEST_STRIP;
			intent.setAction(ACTION_PULL_TEST_STRIP);
		}	
		else if (msg_type == Msg.MSG_STRIP_OVERTIME) {
			Log.i(TAG, "strip overtime");
			mInstance.mState = State.STATE_TEST_STRIP_OVERTIME;
			intent.setAction(ACTION_TEST_STRIP_OVERTIME);
		}
		else if (msg_type == Msg.MSG_STRIP_NO_BLOOD) {
 			 Log.i(TAG, "no blood");
 			 mInstance.mState = State.STATE_NO_DRIP_BLOOD;
 			 intent.setAction(ACTION_NO_DRIP_BLOOD);
 		 }
  		 else if (msg_type == Msg.MSG_NO_STRIP) {
  			 Log.i(TAG, "no strip");
  			 mInstance.mState = State.STATE_NO_TEST_STRIP;
  			 intent.setAction(ACTION_NO_TEST_STRIP);
		 }
  		 else if (msg_type == Msg.MSG_NO_RESPONSE) {
  			 Log.i(TAG, "no response");
  			 mInstance.mState = State.STATE_ERR;
  			 intent.setAction(ACTION_NO_RESPONSE);
		 }
			
		
	
		
		// The state has already changed when this return skips posting for a missing handler.
		if(intent.getAction() != null){
			if (mHandler == null) return;
			Message msg_next = new Message();
			bundle.putString("action", intent.getAction());
			msg_next.setData(bundle);
			msg_next.what = 101;
			Log.i(TAG, "send message2 action is  "+bundle.getString("action"));
			mHandler.sendMessage(msg_next);
		}
			
		else{
			// Any reply that the current state does not expect returns early, leaving the state
			// and handler untouched.
			switch (mInstance.mState) {
			case STATE_WAITING_READY:
					// Either a device-status or a battery reply settles readiness. Both outcomes
					// post ACTION_GET_CLIENT_STATE, so receivers tell success from failure through
					// getState and getStateCode.
					if (msg_type != Msg.MSG_GET_DEV_STATUS && msg_type != Msg.MSG_GET_BATT_LEVEL) 
						return;
					if(msg_type == Msg.MSG_GET_DEV_STATUS) {
						if (data == 0) {
							mInstance.mState = State.STATE_READY;
							intent.setAction(ACTION_GET_CLIENT_STATE);
							Log.i(TAG, "MSG_GET_DEV_STATUS====>data=" + data);
						} 
						
						else {
							Log.i(TAG, "get client stat fail====>data=" + data);
							mInstance.mState = State.STATE_ERR;
							stateCode = data;
							intent.setAction(ACTION_GET_CLIENT_STATE);
						}
					}
				
					else if (msg_type == Msg.MSG_GET_BATT_LEVEL) {	
						// A battery value of 2 or more counts as ready. For example, 1 gives
						// STATE_ERR with stateCode 3.
						if (data >= 2) {
							mInstance.mState = State.STATE_READY;
							intent.setAction(ACTION_GET_CLIENT_STATE);
						}
						
						// 电量不足
						else {
							mInstance.mState = State.STATE_ERR;
							stateCode = 3;
							intent.setAction(ACTION_GET_CLIENT_STATE);
							
						}				
					}
				break;
				
			
			case STATE_WAITING_SET_TEST_TYPE:
				if(msg_type == Msg.MSG_SET_DETECT_MODE) {
					// 设置测试模式失败
					if (data != 0) {
						
						intent.setAction(ACTION_SET_TEST_TYPE_FAIL);
					}
					else {
						mInstance.mState = State.STATE_SET_TEST_TYPE;
						// The state passes through STATE_SET_TEST_TYPE and ends at
						// STATE_WAITING_INSERT_TEST_STRIP, so the next expected reply is a strip
						// insertion.
						mInstance.mState = State.STATE_WAITING_INSERT_TEST_STRIP;
						intent.setAction(ACTION_WAITING_INSERT_TEST_STRIP);
					}
				}
				else {
					return;
				}
				break;
			case STATE_WAITING_INSERT_TEST_STRIP:
				// The data value is not checked. Any insertion reply moves the state to
				// STATE_WAITING_TEST_STRIP_OVERTIME.
				if (msg_type == Msg.MSG_STRIP_INSERT_OR_NOT) {
					mInstance.mState = State.STATE_INSERT_TEST_STRIP;
					mInstance.mState = State.STATE_WAITING_TEST_STRIP_OVERTIME;
					intent.setAction(ACTION_INSERT_TEST_STRIP);
				}
				else {
					return;
				}
				break;
			case STATE_WAITING_TEST_STRIP_OVERTIME:
				if(msg_type == Msg.MSG_STRIP_OVERTIME) {
					if (data == 0) {
						mInstance.mState = State.STATE_TEST_STRIP_OVERTIME;
						intent.setAction(ACTION_TEST_STRIP_OVERTIME);
					}
				}
				else{
					return;
				}
				break;
			// This class never sets this state itself; it is reached through setState, as are
			// STATE_WAITING_TEST_COMPLETE and STATE_WAITING_PULL_TEST_STRIP.
			case STATE_WAITING_DRIP_BLOOD:
				if (msg_type != Msg.MSG_START_BLOOD_TEST && msg_type != Msg.MSG_STRIP_OVERTIME) 
					return;
				if(msg_type == Msg.MSG_START_BLOOD_TEST) {
					// A nonzero value posts nothing and leaves the state waiting.
					if (data == 0) {
						mInstance.mState = State.STATE_DRIP_BLOOD;
						intent.setAction(ACTION_DRIP_BLOOD);
					}
				}
				else if(msg_type == Msg.MSG_STRIP_OVERTIME) {
					mInstance.mState = State.STATE_TEST_STRIP_OVERTIME;
					intent.setAction(ACTION_TEST_STRIP_OVERTIME);
				}
				break;
			
			case STATE_WAITING_TEST_COMPLETE:
				// Temperature and compensation replies only store values. The result is computed
				// on MSG_RECEIVE_DATA or MSG_RECEIVE_DATA_III, using whatever temp_val holds at
				// that moment, so temperature must arrive first.
				if (msg_type != Msg.MSG_TIMER_TICK 
    				&& msg_type != Msg.MSG_RECEIVE_DATA 
    				&& msg_type != Msg.MSG_RECEIVE_DATA_I
    				&& msg_type != Msg.MSG_RECEIVE_DATA_II
    				&& msg_type != Msg.MSG_RECEIVE_DATA_III) 
					return;
				
    			switch (msg_type) {
    			case MSG_TIMER_TICK:
    				// 通知定时器触发
    				bundle.putInt("tick", data);
    				intent.putExtra("tick", data);
    				intent.setAction(ACTION_TIMER_TICK);
    				break;
    			case MSG_RECEIVE_DATA:    				
						
					// 大于5000时，减去5000后为电流值
    				if (data > 5000) {
    					mInstance.current_val = data - 5000;    //电流
    					mInstance.compansation_II_val = mInstance.current_val + 10;
    				}
    				else {
    					mInstance.current_val = data;
    					mInstance.compansation_II_val = mInstance.current_val + 25;
    				}
    				mInstance.mState = State.STATE_TEST_COMPLETE;
    				mInstance.operateData( mInstance.current_val,  mInstance.temp_val);
    				
					intent.setAction(ACTION_TEST_COMPLETE);
    				break;
    			case MSG_RECEIVE_DATA_I:
    				// The value is in tenths, so 253 becomes 25.3.
    				mInstance.temp_val = (float) (data/10.0);  //温度
    				break;
    			case MSG_RECEIVE_DATA_II:
    				mInstance.compansation_I_val = data;  //温度补偿
    				break;
    			case MSG_RECEIVE_DATA_III:
    				// Overwrites the compensation derived from MSG_RECEIVE_DATA and recomputes
    				// mResult with the stored current.
    				mInstance.compansation_II_val = data;
    				mInstance.mState = State.STATE_TEST_COMPLETE;
    				mInstance.operateData( mInstance.current_val,  mInstance.temp_val);
					intent.setAction(ACTION_TEST_COMPLETE);
    				break;
    			default:
    				break;
    			}
				break;
			case STATE_WAITING_PULL_TEST_STRIP:
				// Any strip-insert-or-not reply in this state is taken as the strip being pulled
				// out, whatever its value.
				if(msg_type == Msg.MSG_STRIP_INSERT_OR_NOT) {
					mInstance.mState = State.STATE_PULL_TEST_STRIP;
					intent.setAction(ACTION_PULL_TEST_STRIP);
				}
				else{
					return;
				}
				break;
			case STATE_WAITING_START_CORRECT:
				// Success only changes the state, and no handler message is posted. Failure posts
				// ACTION_START_CORRECT_FAIL and keeps waiting.
				if(msg_type == Msg.MSG_START_REGULATE) {
					if (data == 0) {
						mInstance.mState = State.STATE_START_CORRECT;
					}
					else {
						intent.setAction(ACTION_START_CORRECT_FAIL);
					}
				}				
				else{
					return;
				}
				break;
			case STATE_WAITING_VOLTAGE_PLUS:
				// Both voltage steps report only through the state. Callers must poll getState,
				// since nothing is posted here.
				if(msg_type == Msg.MSG_REGULATE_VOLTAGE_UP) {
					if (data == 0) {
						mInstance.mState = State.STATE_VOLTAGE_PLUS;
					}
				}				
				else{
					return;
				}
				break;
			case STATE_WAITING_VOLTAGE_REDUCE:
				if(msg_type == Msg.MSG_REGULATE_VOLTAGE_DOWN) {
					if (data == 0) {
						mInstance.mState = State.STATE_VOLTAGE_REDUCE;
					}
				}				
				else{
					return;
				}
				break;
			case STATE_WAITING_SET_ENV_TEMP:
				if(msg_type == Msg.MSG_SET_TEMPERATURE) {
					if (data == 0) {
						mInstance.mState = State.STATE_SET_ENV_TEMP;
						// Success ends in STATE_WAITING_CORRECT_COMPLETE, which is the only state
						// that accepts the regulate data replies.
						mInstance.mState = State.STATE_WAITING_CORRECT_COMPLETE;
					}
				}				
				else{
					return;
				}
				break;
			// The serial number arrives in two parts through the public sn field, which this class
			// never assigns. Value 1 starts saved_sn, value 2 appends and reports OK, and 0
			// reports failure. Other values are ignored.
			case STATE_WAITING_GET_SN:
				if(msg_type == Msg.MSG_GET_SN) {
						if (data == 0) {
							Log.i("","-------data=0");
							intent.setAction(ACTION_GET_SN_FAIL);
							mInstance.mState = State.STATE_GET_SN;
						}
						else if (data == 1) {

							saved_sn = sn;
						}
						else if (data == 2) {

							saved_sn += sn;
							intent.setAction(ACTION_GET_SN_OK);
							mInstance.mState = State.STATE_GET_SN;
						}
				}				
				else{
					return;
				}
				break;
			
			case STATE_WAITING_CORRECT_COMPLETE:
				// The state is kept, so each regulate reading is posted separately with its Msg
				// ordinal under "type" and its raw value under "data".
				switch(msg_type){
				case MSG_RECEIVE_REGULATE_DATA:
				case MSG_RECEIVE_REGULATE_DATA_I:
				case MSG_RECEIVE_REGULATE_DATA_II:
				case MSG_RECEIVE_REGULATE_DATA_III:
				case MSG_RECEIVE_REGULATE_DATA_IV:
				case MSG_RECEIVE_REGULATE_DATA_V:
					intent.putExtra("type", type);
					bundle.putInt("type", type);
					intent.putExtra("data", data);
					bundle.putInt("data", data);
					intent.setAction(ACTION_CORRECT_COMPLETE);									
					break;
				default:
					Log.e(TAG, "receive data err. type=" + type);
					return;
				} 
				break;
			default:
				break;
			}

			// Unlike the early path, a missing handler here just skips the post after the switch
			// has run.
			if ((mHandler!= null) && (intent.getAction()!= null)) {
				Message msg_next = new Message();
				bundle.putString("action", intent.getAction());
				msg_next.setData(bundle);
				msg_next.what = 101;
				Log.i(TAG, "send message action is  "+bundle.getString("action"));
				mHandler.sendMessage(msg_next);
			}
		
		}
		
		
	}

	/**
	 * @function 检测血糖开始测试
	 * @return 0=成功
	 */
	public int startTest() {
		// Does not change mState. The following replies are matched against whatever state is
		// current.
		Log.i(TAG, "startTest mState=" + mState);
		
		BloodGlucoseInterface.getInstance(mContext).startTest();
		return 0;
	}

	/**
	 * @function 检测血糖完成测试
	 * @return 0=成功
	 */
	public int closeTest() {
		Log.i(TAG, "closeTest mState=" + mState);
		BloodGlucoseInterface.getInstance(mContext).closeTest();
		return 0;
	}
	/**
	 * @function 获取客户端状态
	 * @return 0=成功
	 */
	public int getClientState() {
		Log.i(TAG, "getClientState mState=" + mState);
		// The waiting state is set before the request goes out, so a reply delivered during the
		// call is already matched.
		mState = State.STATE_WAITING_READY;
		BloodGlucoseInterface.getInstance(mContext).getClientState();
		return 0;
	}

	

	/**
	 * @param testType 1-TestComputer算法
	 * 				   2-TongComputer算法
	 * 				   3-XNSComputer算法
	 * @return 0=成功
	 */
	public int setTestType(int testType) {
		Log.i(TAG, "setTestType mState=" + mState + " testType=" + testType);
		mState = State.STATE_WAITING_SET_TEST_TYPE;
		// Stored for operateData, which selects the algorithm with it when a result arrives.
		mType = testType;
		BloodGlucoseInterface.getInstance(mContext).setTestType(testType);
		return 0;
	}

	/**
	 * @param envTemp 校正时的环境温度
	 * @return 0 成功
	 */
	public int setEnvTemp(int envTemp) {
		// envTemp is only logged. Setting the state lets a later MSG_SET_TEMPERATURE reply be
		// accepted.
		Log.i(TAG, "setEnvTemp mState=" + mState + " envTemp=" + envTemp);
		mState = State.STATE_WAITING_SET_ENV_TEMP;
		
		return 0;
	}
	
	/**
	 * @function 初始化串口
	 * @return 0=成功
	 */
	public int initUart() {
		Log.i(TAG, "initUart mState=" + mState);
	
		return 0;
	}
	
	/**
	 * @function 开始校正
	 * @return 0=成功
	 */
	public int startCorrect() {
		Log.i(TAG, "startCorrect mState=" + mState);
		// Only arms the state for a MSG_START_REGULATE reply and sends no request itself.
		mState = State.STATE_WAITING_START_CORRECT;
	
		return 0;
	}

	/**
	 * @function 电压升高
	 * @return 0=成功
	 */
	public int setVoltagePlus() {
		Log.i(TAG, "setVoltagePlus mState=" + mState);
		mState = State.STATE_WAITING_VOLTAGE_PLUS;
	
		return 0;
	}

	/**
	 * @function 电压降低
	 * @return 0=成功
	 */
	public int setVoltageReduce() {
		Log.i(TAG, "setVoltageReduce mState=" + mState);
		mState = State.STATE_WAITING_VOLTAGE_REDUCE;
	
		return 0;
	}

	/**
	 * Public and shared with the GET_SN handling in onCallback. saved_sn stays null until a part-1
	 * reply arrives.
	 */
	public String sn = null;
	public String saved_sn = null;
	/**
	 * @function 获取SN
	 * @return 0=成功
	 */
	public static int getSN() {
		// Static and reads mInstance directly, so it needs an earlier getInstance call.
		mInstance.mState = State.STATE_WAITING_GET_SN;
		Log.i(TAG, "getSN ---------- state=" + mInstance.mState);
		BloodGlucoseInterface.getInstance(mContext).getSNCorrect();
		return 0;
	}
	
	/**
	 * Returns null until a two-part read has completed, and keeps the old value after a failed
	 * read.
	 */
	public static String getSavaSN() {
		return mInstance.saved_sn;
	}

	
	/**
	 * Picks the temperature, formats it, and stores in mResult the result of the algorithm chosen
	 * by mType, using mCode and the current as strings.
	 */
	private void operateData(int cur_val , float temp_val) {
		
		Float floatTempVal;
		// The forced temperature, when set, reaches all three computations.
		if(BloodCodeInputActivity.forceTemp) floatTempVal = BloodCodeInputActivity.forceTempVal;
		else floatTempVal = temp_val;
		
		// Float.toString always includes a fraction, for example "25.0" or "25.3".
		String sTemp = String.valueOf(floatTempVal);
		
		// 小数部分为0时去掉小数部分
		int pos = sTemp.indexOf('.');
		// Only a fraction that parses to zero is dropped: "25.0" becomes "25", while "25.3" is
		// kept.
		if(pos>0) {
			String smallTemp = sTemp.substring(pos+1);

			if(smallTemp!=null&&smallTemp.length()>0) {
				int small = Integer.valueOf(smallTemp);
				if(small==0) {
					sTemp = sTemp.substring(0, pos);
				}
			}
		}
		
		// If a computation throws, mResult is left cleared; an unknown mType does the
		// same.
		mResult = null;
		try {
			Log.i(TAG, "operateData mType=" + mType + ", mCode=" + mCode + ", current_val=" + current_val + ", temp_val=" + sTemp);
			switch(mType) {
			case 1:	// TestComputer
			{
				LogUtilBase.LogD("bsbuddy-TransfManager", "result1");
				// Only this algorithm receives the trimmed string. For 25.0 it gets "25", while
				// algorithms 2 and 3 get "25.0".
				mResult = TestComputer.getComputerResult(sTemp, mCode, String.valueOf(cur_val));
			}
				break;
	
			case 2:	// BelleTo
			{
				Log.i(TAG, "result2");
				mResult = BelleTo.getComputerResult(String.valueOf(floatTempVal), mCode, String.valueOf(cur_val));
				Log.i(TAG, "result2 result=" + mResult);
			}
				break;
	
			case 3:	// XNSComputer
			{
				Log.i(TAG, "result3");
				mResult = XNSComputer.getComputerResult(String.valueOf(floatTempVal), mCode, String.valueOf(cur_val));
			}
				break;
			default:
				Log.i(TAG, "result default");
				break;
			}
		} catch (Exception e) {
			// The exception is logged and swallowed, so callers see only a null getResult.
			Log.i(TAG, "result e=" + e.toString());
			e.printStackTrace();
		}
		
	}
	
}
