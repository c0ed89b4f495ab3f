/*
 * Drives a blood glucose meter through native commands and a state machine: each command method
 * records a waiting state and then calls a native function, and onCallback checks each reply,
 * given as a result and a message ID, against that state to move to the next one. When a step
 * finishes or fails, onCallback posts a Message with what 101 to the Handler given to init, and
 * its Bundle holds an action string plus any values. A test moves through UART setup, client
 * state, test type, strip insertion, blood drop and data messages, and operateData turns the
 * current, the temperature and the code from setTestCode into a result string. All state is static
 * and shared by every caller.
 */
package com.android.bsbuddy.transf;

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
import com.zalvilix.lib.utils.MobileType;
import com.zalvilix.lib.utils.UtilityBase;

/**
 * Has only static members, so one shared state machine serves the whole process.
 */
public class TransfManager {

	private static final String TAG = "bsbuddy-TransfManager";
	
	/**
	 * Current step of the state machine: each command method sets a waiting state and onCallback
	 * advances it.
	 */
	private static State mState;
	/**
	 * Test code copied by setTestCode and handed to the calculator in operateData.
	 */
	private static String mCode;
	/**
	 * Result string built by operateData and read through getResult.
	 */
	private static String mResult;
	/**
	 * Temperature from the first data message, stored in degrees.
	 */
	private static float temp_val;
	/**
	 * Raw reading from MSG_RECEIVE_DATA, used as the measured value in the calculation.
	 */
	private static int current_val;
	private static int compansation_I_val;
	/**
	 * getCompansation returns only this second value.
	 */
	private static int compansation_II_val;
	/**
	 * Test type stored by setTestType; operateData uses 1, 2 or 3 to pick the calculator.
	 */
	private static int mType;
	/**
	 * Receiver for action messages; when it is null, onCallback still updates the state but posts
	 * nothing.
	 */
	private static Handler mHandler;
	
	
	/**
	 * Action names go under the "action" key of each posted Bundle and tell the Handler which step
	 * finished or failed.
	 */
	public static final String ACTION_TIMER_TICK = "com.android.bsbuddy.transf.TIMER_TICK";
	public static final String ACTION_INIT_UART = "com.android.bsbuddy.transf.INIT_UART";
	public static final String ACTION_GET_CLIENT_STATE = "com.android.bsbuddy.transf.GET_CLIENT_STATE";
	public static final String ACTION_SET_TEST_TYPE_FAIL = "com.android.bsbuddy.transf.SET_TEST_TYPE_FAIL";
	public static final String ACTION_WAITING_INSERT_TEST_STRIP = "com.android.bsbuddy.transf.WAITING_INSERT_TEST_STRIP";
	public static final String ACTION_INSERT_TEST_STRIP = "com.android.bsbuddy.transf.INSERT_TEST_STRIP";
	public static final String ACTION_DRIP_BLOOD = "com.android.bsbuddy.transf.DRIP_BLOOD";
	public static final String ACTION_TEST_COMPLETE = "com.android.bsbuddy.transf.TEST_COMPLETE";
	public static final String ACTION_PULL_TEST_STRIP = "com.android.bsbuddy.transf.PULL_TEST_STRIP";
	public static final String ACTION_GET_CLIENT_STATE_FAIL = "com.android.bsbuddy.transf.GET_CLIENT_STATE_FAIL";
	public static final String ACTION_TEST_STRIP_OVERTIME = "com.android.bsbuddy.transf.TEST_STRIP_OVERTIME";

	public static final String ACTION_START_CORRECT_FAIL = "com.android.bsbuddy.transf.START_CORRECT_FAIL";
	public static final String ACTION_CORRECT_COMPLETE = "com.android.bsbuddy.transf.CORRECT_COMPLETE";
	public static final String ACTION_SET_ENV_TEMP_FAIL = "com.android.bsbuddy.transf.SET_ENV_TEMP_FAIL";
	
	/**
	 * Each native call sends one command; the command methods below set the waiting state before
	 * calling, so the reply is checked against that state.
	 */
	public static final native int nativeStartTest();
	public static final native int nativeCloseTest();
	public static final native int nativeGetClientState();
	public static final native int nativeSetEnvTemp(int id);
	public static final native int nativeSetTestType(int type);
	public static final native int nativeStartCorrect();
	public static final native int nativeSetVoltagePlus();
	public static final native int nativeSetVoltageReduce();
	/**
	 * Steps of the test and calibration flows; most come as a waiting state, set when a command
	 * goes out, paired with the state reached when the reply succeeds.
	 */
	public static enum State{
		STATE_NONE,
		STATE_WAITING_UART_READY,//					1
		STATE_UART_READY,
		
		STATE_WAITING_READY,//							3
		STATE_READY,							
		
		STATE_WAITING_SET_TEST_TYPE,	//				5
		STATE_SET_TEST_TYPE,
		
		STATE_WAITING_INSERT_TEST_STRIP,//				7
		
		STATE_INSERT_TEST_STRIP,
		
		STATE_WAITING_TEST_STRIP_OVERTIME,
		STATE_TEST_STRIP_OVERTIME,
		
		STATE_WAITING_DRIP_BLOOD,
		STATE_DRIP_BLOOD,
			
		STATE_WAITING_TEST_COMPLETE,
		STATE_TEST_COMPLETE,
		
		STATE_WAITING_PULL_TEST_STRIP,
		STATE_PULL_TEST_STRIP,
		
		STATE_ERR,
		
		STATE_WAITING_START_CORRECT,
		STATE_START_CORRECT,
		
		STATE_WAITING_VOLTAGE_PLUS,
		STATE_VOLTAGE_PLUS,
		
		STATE_WAITING_VOLTAGE_REDUCE,
		STATE_VOLTAGE_REDUCE,
		
		STATE_WAITING_GET_ENV_TEMP,
		STATE_GET_ENV_TEMP,
		
		STATE_WAITING_SET_ENV_TEMP,
		STATE_SET_ENV_TEMP,
		
		STATE_WAITING_CORRECT_COMPLETE,
		STATE_CORRECT_COMPLETE
	};
	
	/**
	 * onCallback turns its MsgID into a value by ordinal, so the order here must match the IDs
	 * sent with replies; adding or reordering a value shifts every ID after it.
	 */
	public static enum Msg{
		//get client state	
		MSG_NULL, 							// 0
		MSG_GET_DEV_STATUS,					// 1
		MSG_SET_DETECT_MODE, 
		MSG_STRIP_INSERT_OR_NOT,
		MSG_GET_TEMPERATURE,
	
		//receive data
		MSG_START_BLOOD_TEST,
		MSG_STRIP_OVERTIME,
		MSG_RECEIVE_DATA,
		MSG_RECEIVE_DATA_I,
		MSG_RECEIVE_DATA_II,
		
		MSG_RECEIVE_DATA_III,
		MSG_TIMER_TICK, 					// 11
		
		MSG_ERR_RECEIVE,					// 12				
		MSG_UART_READY,
		
		
		//regulate msg
		MSG_START_REGULATE,					// 14
		MSG_REGULATE_VOLTAGE_UP,
		MSG_REGULATE_VOLTAGE_DOWN,
		MSG_SET_TEMPERATURE,

		MSG_RECEIVE_REGULATE_DATA,			// 18
		MSG_RECEIVE_REGULATE_DATA_I,
		MSG_RECEIVE_REGULATE_DATA_II,
		MSG_RECEIVE_REGULATE_DATA_III,
		MSG_RECEIVE_REGULATE_DATA_IV,
		MSG_RECEIVE_REGULATE_DATA_V
	};
	
	/**
	 * Loads one of two native libraries by mobile type, one for the first type checked and the
	 * other for the next two; any other type loads nothing. A failed load is only logged, so the
	 * native methods stay unlinked.
	 */
	public static void loadLibrary(){
		LogUtilBase.LogD(TAG, "loadlib loadLibrary  from main");
		
		try {
			// This local shadows the static int mType.
			MobileType mType = UtilityBase.getMobileType();
			
			if(mType == MobileType.MOBILE_ENUO_CMCC) {
				LogUtilBase.LogD(TAG, "loadlib jni_blood_glucose_wt");
				System.loadLibrary("jni_blood_glucose_wt");
			}
			else if(mType == MobileType.MOBILE_ENUO_CT || mType == MobileType.MOBILE_ENUO_LT) {
				LogUtilBase.LogD(TAG, "loadlib only jni_blood_glucose_yk");
				System.loadLibrary("jni_blood_glucose_yk");
			}
			LogUtilBase.LogD(TAG, "loadlib end");
		} catch (UnsatisfiedLinkError e) {
			LogUtilBase.LogD(TAG, "loadlib exception ");
		}
	}
	
	/**
	 * Resets the state and measured values and stores the Handler; mCode, mResult and mType keep
	 * their old values until they are set again.
	 */
	public static void init(Handler h){
		mState = State.STATE_NONE;
		current_val = 0;
		temp_val = 0;
		compansation_I_val = 0;
		compansation_II_val = 0;
		mHandler = h;
	}
	
	public static State getState(){
		return mState;
	}
	
	/**
	 * Lets callers enter states that no command method sets, such as STATE_WAITING_DRIP_BLOOD and
	 * STATE_WAITING_TEST_COMPLETE, which onCallback needs before it accepts blood and data
	 * messages.
	 */
	public static void setState(State s){
		LogUtilBase.LogD(TAG, "setState oldstate="+mState+" newstate="+s);
		mState = s;
	}
	
	/**
	 * Copies the code for operateData and always returns 0; a null code throws
	 * NullPointerException from the String constructor.
	 */
	public static int setTestCode(String c){
		LogUtilBase.LogD(TAG, "setTestCode mState="+mState+" testCode="+c);

		mCode = new String(c);
		return 0;
	}
	
	public static String getResult(){
		LogUtilBase.LogD(TAG, "getResult mResult="+mResult);
		return mResult;
	}
	
	public static int getCurrentVal(){
		LogUtilBase.LogD(TAG, "getCurrentVal current_val="+current_val);
		return current_val;
	}
	
	public static float getTemp(){
		LogUtilBase.LogD(TAG, "getTemp temp_val="+temp_val);
		return temp_val;
	}	
	
	public static int getCompansation(){
		LogUtilBase.LogD(TAG, "getCompansation compansation_II_val="+compansation_II_val);
		return compansation_II_val;
	}	
	
	/**
	 * Handles one device reply: result is the reply value and MsgID is the ordinal of a Msg, so an
	 * ID outside 0 to 23 throws ArrayIndexOutOfBoundsException. Replies that the current state
	 * does not expect return without posting.
	 */
	public static void onCallback(int result, int MsgID){
		LogUtilBase.LogD(TAG, "onCallback mState="+mState+" type="+MsgID+" data="+result);
		// The Intent only holds the chosen action and extras; the Bundle is what reaches the
		// Handler.
		Intent intent = new Intent();
		Msg eMsg = Msg.values()[MsgID];
		Bundle bd = new Bundle();

		// Strip events skip the state check, so inserting or pulling a strip is reported even
		// while another step is pending. Results other than 1 and 2 fall through to the state
		// switch.
		if(Msg.MSG_STRIP_INSERT_OR_NOT == eMsg){
			
			if(1 == result){ // pull in
				LogUtilBase.LogD(TAG, "pull in strip");
				mState = State.STATE_INSERT_TEST_STRIP;
				// The state ends at STATE_WAITING_TEST_STRIP_OVERTIME, so the next reply accepted
				// is the strip timeout.
				mState = State.STATE_WAITING_TEST_STRIP_OVERTIME;
				intent.setAction(ACTION_INSERT_TEST_STRIP);	
				if(null != mHandler && null != intent.getAction()){
					Message msg2 = new Message();
					bd.putString("action", intent.getAction());
					msg2.setData(bd);
					msg2.what = 101;
					LogUtilBase.LogD(TAG, "send message2 action is  "+ bd.getString("action"));
					mHandler.sendMessage(msg2);
				}
				return;
			}
			else if(2 == result){ // pull out
				LogUtilBase.LogD(TAG, "pull out strip");
				mState = State.STATE_PULL_TEST_STRIP;
				intent.setAction(ACTION_PULL_TEST_STRIP);	
				if(null != mHandler && null != intent.getAction()){
					Message msg2 = new Message();
					bd.putString("action", intent.getAction());
					msg2.setData(bd);
					msg2.what = 101;
					LogUtilBase.LogD(TAG, "send message2 action is  "+ bd.getString("action"));
					mHandler.sendMessage(msg2);
				}
				return;
			}
		}
			
		// A null mState, which is the case before init runs, throws NullPointerException here.
		switch(mState){
			case STATE_WAITING_UART_READY:
				if(Msg.MSG_UART_READY == eMsg){
					// A nonzero result leaves the state waiting and posts nothing.
					if(0 == result){
						mState = State.STATE_UART_READY;
						intent.setAction(ACTION_INIT_UART);
					}	
				}
				else{
					return;
				}								
				break;

			case STATE_WAITING_READY:
				if(Msg.MSG_GET_DEV_STATUS != eMsg && Msg.MSG_ERR_RECEIVE!= eMsg)
				{
					return;
				}
				
				// An error reply moves to STATE_ERR and posts the failure with its result under
				// "state".
				if (eMsg == Msg.MSG_ERR_RECEIVE) {
					LogUtilBase.LogD(TAG, "MSG_ERR_RECEIVE get client stat fail!!!!!!");
					intent.setAction(ACTION_GET_CLIENT_STATE_FAIL );
					bd.putInt("state", result);
					intent.putExtra("state", result);
					mState = State.STATE_ERR;
					break;
				}
				
				MobileType mType = UtilityBase.getMobileType();
				// Accepted status codes depend on the device type: 0 or 1 for this type, and 0, 2
				// or 4 for the others. For example, 4 counts as a failure here.
				if (mType == MobileType.MOBILE_ENUO_CMCC) {

					if (result == 0 || result == 1) {
						mState = State.STATE_READY;
						intent.setAction(ACTION_GET_CLIENT_STATE );
					} else {
						LogUtilBase.LogD(TAG, "get client stat fail!!!!!!");
						intent.setAction(ACTION_GET_CLIENT_STATE_FAIL );
						bd.putInt("state", result);
						intent.putExtra("state", result);
						mState = State.STATE_ERR;
						break;
					}
				} else {
					if (result == 0 || result == 4 || result == 2) {
						mState = State.STATE_READY;
						intent.setAction(ACTION_GET_CLIENT_STATE );
					} else {
						LogUtilBase.LogD(TAG, "get client stat fail!!!!!!");
						intent.setAction(ACTION_GET_CLIENT_STATE_FAIL );
						bd.putInt("state", result);
						intent.putExtra("state", result);
						mState = State.STATE_ERR;
						break;
					}
				}
												
				break;
			case STATE_WAITING_SET_TEST_TYPE:
				// A device status reply that arrives while the test type is pending counts as a
				// failure and moves to STATE_ERR.
				if(Msg.MSG_GET_DEV_STATUS == eMsg)
				{
					LogUtilBase.LogD(TAG, "get client stat fail!!!!!!");
					intent.setAction(ACTION_GET_CLIENT_STATE_FAIL );
					bd.putInt("state", result);
					intent.putExtra("state", result);
					mState = State.STATE_ERR;
					break;
				}

				if(Msg.MSG_SET_DETECT_MODE == eMsg)
				{
					// Success moves straight on to waiting for a strip; a nonzero result posts the
					// failure but keeps the state waiting, so a later successful reply still
					// advances.
					if(0 == result){
						mState = State.STATE_SET_TEST_TYPE;
						mState = State.STATE_WAITING_INSERT_TEST_STRIP;
						intent.setAction(ACTION_WAITING_INSERT_TEST_STRIP);
					}
					else{
						intent.setAction(ACTION_SET_TEST_TYPE_FAIL);
					}
				}
				else
				{
					return;
				}
												
				break;
			case STATE_WAITING_INSERT_TEST_STRIP:
				if(Msg.MSG_STRIP_INSERT_OR_NOT == eMsg)
				{
					if(1 == result){ // pull in
						mState = State.STATE_INSERT_TEST_STRIP;
						mState = State.STATE_WAITING_TEST_STRIP_OVERTIME;
						intent.setAction(ACTION_INSERT_TEST_STRIP);
					}
				}
				else
				{
					return;
				}
												
				break;
				
			case STATE_WAITING_TEST_STRIP_OVERTIME:
				if(Msg.MSG_STRIP_OVERTIME == eMsg)
				{
					// A nonzero timeout result keeps waiting and posts nothing.
					if(0 == result){
						mState = State.STATE_TEST_STRIP_OVERTIME;
						intent.setAction(ACTION_TEST_STRIP_OVERTIME);
					}
				}
				else
				{
					return;
				}
				break;
			// A timeout here is taken whatever its result, while the state above needs 0.
			case STATE_WAITING_DRIP_BLOOD:
				if(Msg.MSG_START_BLOOD_TEST != eMsg
						&& Msg.MSG_STRIP_OVERTIME != eMsg)
				{
					return;
				}
				
				if(Msg.MSG_START_BLOOD_TEST == eMsg){
					if(0 == result){
						mState = State.STATE_DRIP_BLOOD;
						intent.setAction(ACTION_DRIP_BLOOD);
					}
					
				}
				else if(Msg.MSG_STRIP_OVERTIME == eMsg)
				{
					mState = State.STATE_TEST_STRIP_OVERTIME;
						intent.setAction(ACTION_TEST_STRIP_OVERTIME);
				}
				
				break;
			// Data arrives in sequence: MSG_RECEIVE_DATA stores the current, MSG_RECEIVE_DATA_I
			// the temperature, and then come the two compensation messages. The useCompansationVal
			// flag decides which message ends the test, and ticks only report progress.
			case STATE_WAITING_TEST_COMPLETE:
				if(Msg.MSG_TIMER_TICK != eMsg
						&& Msg.MSG_RECEIVE_DATA != eMsg
						&& Msg.MSG_RECEIVE_DATA_I != eMsg
						&& Msg.MSG_RECEIVE_DATA_II != eMsg
						&& Msg.MSG_RECEIVE_DATA_III != eMsg)
				{
					return;
				}
				
				switch(eMsg){
					case MSG_TIMER_TICK:
						bd.putInt("tick", result);
						intent.putExtra("tick", result);
						intent.setAction(TransfManager.ACTION_TIMER_TICK);
						break;
					case MSG_RECEIVE_DATA:
						// This must arrive before the message that completes the test, or
						// operateData uses the current from an earlier reading.
						current_val = result;
						break;
					case MSG_RECEIVE_DATA_I:
						if(BloodCodeInputActivity.temperatureAlways23){
							temp_val = 23;
						}
						else
						{
							// The raw value is in tenths of a degree, so 235 gives 23.5.
							temp_val = result/10.0f;
						}
						
						// Without compensation the test ends here, and later compensation messages
						// hit the default branch because the state is no longer waiting.
						if(!BloodCodeInputActivity.useCompansationVal){
							// last value of the measurement when no compensation is used
							mState = State.STATE_TEST_COMPLETE;
							operateData(current_val, temp_val);
							intent.setAction(ACTION_TEST_COMPLETE);
						}

						break;
					case MSG_RECEIVE_DATA_II:
						compansation_I_val = result;
						break;
					case MSG_RECEIVE_DATA_III:
						// Only this second compensation message can end the test, and only when
						// useCompansationVal is set.
						compansation_II_val = result;
						
						if(BloodCodeInputActivity.useCompansationVal){
							// last value of the measurement when compensation is used
							mState = State.STATE_TEST_COMPLETE;
							operateData(current_val, temp_val);
							intent.setAction(ACTION_TEST_COMPLETE);
						}
						
						break;
				}
				
				break;
			case STATE_WAITING_PULL_TEST_STRIP:
				if(Msg.MSG_STRIP_INSERT_OR_NOT == eMsg)
				{
					if(2 == result){ // pull out
						mState = State.STATE_PULL_TEST_STRIP;
						intent.setAction(ACTION_PULL_TEST_STRIP);
					}
				}
				else
				{
					return;
				}
				
				break;
			// Success only changes the state and posts nothing; only a failure is reported.
			case STATE_WAITING_START_CORRECT:
				if(Msg.MSG_START_REGULATE == eMsg)
				{
					if(0 == result){
						mState = State.STATE_START_CORRECT;
					}
					else{
						intent.setAction(ACTION_START_CORRECT_FAIL);
					}
				}
				else
				{
					return;
				}
				break;
			// Both voltage steps change the state without posting on success, and on a nonzero
			// result they stay waiting and post nothing.
			case STATE_WAITING_VOLTAGE_PLUS:
				if(Msg.MSG_REGULATE_VOLTAGE_UP == eMsg)
				{
					if(0 == result){
						mState = State.STATE_VOLTAGE_PLUS;
					}
				}
				else
				{
					return;
				}
				break;
			case STATE_WAITING_VOLTAGE_REDUCE:
				if(Msg.MSG_REGULATE_VOLTAGE_DOWN == eMsg)
				{
					if(0 == result){
						mState = State.STATE_VOLTAGE_REDUCE;
					}
				}
				else
				{
					return;
				}
				break;
			case STATE_WAITING_SET_ENV_TEMP:
				if(Msg.MSG_SET_TEMPERATURE == eMsg)
				{
					// A nonzero result leaves the state waiting and reports a failure.
					if(0 == result){
						// Success passes over STATE_SET_ENV_TEMP straight to waiting for
						// calibration data, without posting.
						mState = State.STATE_SET_ENV_TEMP;
						mState = State.STATE_WAITING_CORRECT_COMPLETE;
					}
					else{
						intent.setAction(ACTION_SET_ENV_TEMP_FAIL);
					}
				}
				else
				{
					return;
				}
				break;
			// The state stays waiting, so each of the six regulate data messages posts its own
			// ACTION_CORRECT_COMPLETE, with "type" set to its ID (18 to 23) and "data" to its
			// value.
			case STATE_WAITING_CORRECT_COMPLETE:
				switch(eMsg){
					case MSG_RECEIVE_REGULATE_DATA:
					case MSG_RECEIVE_REGULATE_DATA_I:
					case MSG_RECEIVE_REGULATE_DATA_II:
					case MSG_RECEIVE_REGULATE_DATA_III:
					case MSG_RECEIVE_REGULATE_DATA_IV:
					case MSG_RECEIVE_REGULATE_DATA_V:
						
						intent.putExtra("type", MsgID);
						bd.putInt("type", MsgID);
						
						intent.putExtra("data", result);
						bd.putInt("data", result);
						
						intent.setAction(ACTION_CORRECT_COMPLETE);
						break;
					default:
						// Any other message is logged and dropped without a post.
						Log.e(TAG, "receive data err. type="+MsgID);
						return;
				}
				break;
				
			// States with no pending reply, such as STATE_NONE, STATE_READY or STATE_ERR, set no
			// action, so nothing is posted.
			default:
				break;
		}
			
		// Only replies that chose an action reach the Handler, and each one posts a new Message
		// with what 101.
		if(null != mHandler && null != intent.getAction()){
			Message msg = new Message();
			bd.putString("action", intent.getAction());
			msg.setData(bd);
			msg.what = 101;
			LogUtilBase.LogD(TAG, "send message action is  "+ bd.getString("action"));
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Sends the command, ignores the native return value and always returns 0 without changing
	 * mState.
	 */
	public static int startTest(){
		LogUtilBase.LogD(TAG, "startTest mState="+mState);
		nativeStartTest();
		return 0;
	}
	
	public static int closeTest(){
		LogUtilBase.LogD(TAG, "closeTest mState="+mState);
		nativeCloseTest();
		return 0;
	}
	
	/**
	 * The waiting state is set before the command, so a reply that arrives during the native call
	 * is matched against it. Unlike the other command methods, this one returns the native value.
	 */
	public static int getClientState(){
		LogUtilBase.LogD(TAG, "getClientState mState="+mState);

		//send command
		mState = State.STATE_WAITING_READY;
		return nativeGetClientState();
	}
	
	public static int setTestType(int type){
		LogUtilBase.LogD(TAG, "setTestType mState="+mState+" testType="+type);

		//send command
		mState = State.STATE_WAITING_SET_TEST_TYPE;
		// Stored before sending; operateData reads it later to choose the calculator.
		mType = type;
		nativeSetTestType(type);
		return 0;
	}
	
	/**
	 * Starts the temperature step of calibration; its reply is handled in
	 * STATE_WAITING_SET_ENV_TEMP and always returns 0.
	 */
	public static int setEnvTemp(int env_temp_id){
		LogUtilBase.LogD(TAG, "setEnvTemp mState="+mState+" envTemp="+env_temp_id);
		mState = State.STATE_WAITING_SET_ENV_TEMP;
		//send command
		nativeSetEnvTemp(env_temp_id);
		
		return 0;
	}
	
	/**
	 * Sends no command; it only sets the state so that a later MSG_UART_READY reply with result 0
	 * is accepted.
	 */
	public static int initUart(){
		LogUtilBase.LogD(TAG, "initUart mState="+mState);
		mState = State.STATE_WAITING_UART_READY;
		
		return 0;
	}
	
	/**
	 * Starts calibration; its reply is handled in STATE_WAITING_START_CORRECT.
	 */
	public static int startCorrect(){
		LogUtilBase.LogD(TAG, "startCorrect mState="+mState);
		//send command
		mState = State.STATE_WAITING_START_CORRECT;

		nativeStartCorrect();
		
		return 0;
	}

	public static int setVoltagePlus(){
		LogUtilBase.LogD(TAG, "setVoltagePlus mState="+mState);
		//send command
		mState = State.STATE_WAITING_VOLTAGE_PLUS;

		nativeSetVoltagePlus();
		
		return 0;
	}
	
	public static int setVoltageReduce(){
		LogUtilBase.LogD(TAG, "setVoltageReduce mState="+mState);
		//send command
		mState = State.STATE_WAITING_VOLTAGE_REDUCE;

		nativeSetVoltageReduce();
		
		return 0;
	}
	/**
	 * The temp_val parameter shadows the static field. Case 1 gets the forced temperature
	 * trimmed, e.g. "23"; cases 2 and 3 get it untrimmed, e.g. "23.0".
	 */
	private static void operateData(int cur_val, float temp_val){
		

		// Starts from the measured temperature and is replaced by the forced value when forceTemp
		// is set.
		Float forceTempVal = temp_val;
		if(BloodCodeInputActivity.forceTemp){
			forceTempVal = BloodCodeInputActivity.forceTempVal;
		}
		
		// drop a zero fractional part, e.g. "23.0" -> "23"
		String sTemp = String.valueOf(forceTempVal);
		int pos = sTemp.indexOf('.');
		if(pos>0){
			String smallTemp = sTemp.substring(pos + 1);
			if(smallTemp != null && smallTemp.length() > 0){
				// Only a fraction that parses to zero is dropped, so "23.5" keeps its ".5".
				int small = Integer.valueOf(smallTemp);
				if(small == 0){
					sTemp =sTemp.substring(0, pos);
				}
			}
		}
		
		try{
			LogUtilBase.LogD(TAG, "operateData mType="+mType+", mCode="+mCode+", current_val="+current_val+", temp_val="+sTemp);
			// A type other than 1 to 3 leaves mResult holding its previous value; an exception
			// from a calculator clears it.
			switch(mType){
				case 1:
					// The current is passed as a decimal string, for example 412 as "412", along
					// with the code from setTestCode.
					mResult = TestComputer.getComputerResult(sTemp, mCode, String.valueOf(cur_val));
					break;
				case 2:
					mResult = BelleTo.getComputerResult(String.valueOf(forceTempVal), mCode, String.valueOf(cur_val));
					break;
				case 3:
					mResult = XNSComputer.getComputerResult(String.valueOf(forceTempVal), mCode, String.valueOf(cur_val));
					break;
			}
		}catch(Exception e){
			// getResult then returns null, and onCallback still posts ACTION_TEST_COMPLETE after
			// this returns.
			mResult = null;
			e.printStackTrace();
		}
	}
}
