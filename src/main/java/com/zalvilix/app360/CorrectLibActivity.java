/*
 * Calibration screen that drives TransfManager and shows the values it reports back. On creation
 * it either opens the UART first or starts calibration directly, depending on the static
 * BloodCodeInputActivity.initUart flag. Three buttons then send voltage up, voltage down and a
 * scaled ambient temperature. Replies arrive on mHandler as message 101 with an action string:
 * INIT_UART continues into startCorrect, CORRECT_COMPLETE appends one labelled value to the
 * running text, and any other action closes the screen.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvilix.blood.transf.TransfManager;
import com.zalvilix.lib.R;
import com.zalvilix.lib.application.BaseActivity;

@SuppressLint("HandlerLeak")
public class CorrectLibActivity extends BaseActivity{
	public final static String TAG = "bsbuddy-CorrectLibActivity";
	
	/**
	 * Running log of every calibration value received, one "label=value;" line each; it only grows
	 * for the life of this activity instance.
	 */
	private String correctResult = "";
	
	private TextView resultText;
	
	private EditText tempEdit;
	
	private Button voltagePlusButton;
	
	private Button voltageReduceButton;
	
	private Button temperatureWriteButton;
	
	/**
	 * Passed to every TransfManager.getInstance call so that replies are delivered to MyHandler.
	 */
	public Handler mHandler = new MyHandler();
	
	private View.OnClickListener onVoltagePlusButtonClickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			doVoltagePlus();
		}
	};
	
	private View.OnClickListener onVoltageReduceButtonClickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			doVoltageReduce();
		}
	};
	
	private View.OnClickListener onTemperatureWriteButtonClickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			doTemperatureWrite();
		}
	};
	
	private void doVoltagePlus(){
		
		TransfManager.getInstance(this, mHandler).setVoltagePlus();
		
	}
	
	private void doVoltageReduce(){
		
		TransfManager.getInstance(this, mHandler).setVoltageReduce();
		
	}
	
	private void doTemperatureWrite(){
		
		String tempString = tempEdit.getText().toString().trim();
		
		float temp;
		try {
			// Sent in tenths of a degree: "36.54" becomes 365.4 and rounds to 365. Empty or
			// non-numeric text throws here, is logged, and nothing is sent.
			temp = Float.valueOf(tempString) * 10;
		} catch (NumberFormatException e) {
			Log.w(TAG, "invalid temperature input: " + tempString);
			return;
		}
		
		int temper = Math.round(temp);
		
		TransfManager.getInstance(this, mHandler).setEnvTemp(temper);
		
	}
	
	private void initContentView(){
		
		tempEdit = (EditText) findViewById(com.zalvilix.app360_2.R.id.correct_temperature_edit);
		
		resultText = (TextView) findViewById(com.zalvilix.app360_2.R.id.correct_result_text);
		
		voltagePlusButton = (Button)findViewById(com.zalvilix.app360_2.R.id.correct_voltage_plus);
		
		voltagePlusButton.setOnClickListener(onVoltagePlusButtonClickListener);
		
		voltageReduceButton = (Button)findViewById(com.zalvilix.app360_2.R.id.correct_voltage_reduce);
		
		voltageReduceButton.setOnClickListener(onVoltageReduceButtonClickListener);
		
		temperatureWriteButton = (Button)findViewById(com.zalvilix.app360_2.R.id.correct_temperature_write);
		
		temperatureWriteButton.setOnClickListener(onTemperatureWriteButtonClickListener);
		
	}
	
	private void initTransf(){
		
		IntentFilter filter = new IntentFilter();

		filter.addAction("com.android.bsbuddy.transf.INIT_UART");

		filter.addAction("com.android.bsbuddy.transf.START_CORRECT_FAIL");

		filter.addAction("com.android.bsbuddy.transf.CORRECT_COMPLETE");
		
		// With initUart set, the UART is opened first and startCorrect follows only when the
		// INIT_UART reply reaches MyHandler; otherwise calibration starts at once.
		if(BloodCodeInputActivity.initUart){
			TransfManager.getInstance(this, mHandler).initUart();
		}else{
			TransfManager.getInstance(this, mHandler).startCorrect();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(com.zalvilix.app360_2.R.layout.correct_lib);
		
		// The CORRECT_COMPLETE branch writes to resultText, which is assigned only in
		// initContentView, so no reply may be handled before that call has run.
		initTransf();
		
		initContentView();
		
	}
	
	@Override
	public void onDestroy() {
		TransfManager.getInstance(this, mHandler).closeTest();
		super.onDestroy();
	}

	/**
	 * Handles only message what 101; each such message must carry a non-null "action" string in
	 * its data, because it is compared with equals.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 101:
				Bundle b = msg.getData();
				String action = b.getString("action");
				
				Log.i(TAG," receive message action:"+action);
				// INIT_UART means the port is open, so calibration starts now; this is the second
				// half of the initUart path chosen in initTransf.
				if (action.equals("com.android.bsbuddy.transf.INIT_UART")) {
					TransfManager.getInstance(CorrectLibActivity.this, mHandler)
					.startCorrect();

				}else if (action.equals("com.android.bsbuddy.transf.CORRECT_COMPLETE")) {
					int type = b.getInt("type", 0);
					// type is an ordinal into TransfManager.Msg, defaulting to 0 when absent; a
					// value outside the enum's range makes this index throw.
					TransfManager.Msg msgType = TransfManager.Msg.values()[type];
					int data = b.getInt("data", 0);
					Log.i(TAG, "onReceive type=" + type + ", data=" + data);
					// A type matching none of the six cases adds no label, leaving just "=data;"
					// on the line.
					switch (msgType) {
					case MSG_RECEIVE_REGULATE_DATA:
						correctResult += "buchangzhi";
						break;
					case MSG_RECEIVE_REGULATE_DATA_I:
						correctResult += "zhenzhi";
						break;
					case MSG_RECEIVE_REGULATE_DATA_II:
						correctResult += "xishu";
						break;
					case MSG_RECEIVE_REGULATE_DATA_III:
						correctResult += "ceshizhi";
						break;
					case MSG_RECEIVE_REGULATE_DATA_IV:
						correctResult += "shicewenduzhi";
						break;
					case MSG_RECEIVE_REGULATE_DATA_V:
						correctResult += "wendubuchangzhi";
						break;
					default:
						break;
					}
					// Example: a MSG_RECEIVE_REGULATE_DATA_II reply with data 57 appends
					// "xishu=57;\n", and the whole accumulated log is shown again.
					correctResult += "=" + data + ";\n";
					resultText
					.setText(correctResult);
				} else {
					// Any other action, START_CORRECT_FAIL included, closes the screen with the
					// slide animation.
					finishActivityAnim(
							R.anim.lib_push_left_right_in,
							R.anim.lib_push_left_right_out);
				}
				
				break;

			}
		}
	};
	
	/**
	 * Same action handling as MyHandler, but reads action, type and data from the Intent and its
	 * extras instead of a message Bundle; keep both in step when changing either.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "onReceive action=" + action);
			if (action.equals("com.android.bsbuddy.transf.INIT_UART")) {
				TransfManager.getInstance(CorrectLibActivity.this, mHandler)
						.startCorrect();

			} else if (action.equals("com.android.bsbuddy.transf.CORRECT_COMPLETE")) {
				int type = intent.getIntExtra("type", 0);
				TransfManager.Msg msgType = TransfManager.Msg.values()[type];
				int data = intent.getIntExtra("data", 0);
				Log.i(TAG, "onReceive type=" + type + ", data=" + data);
				switch (msgType) {
				case MSG_RECEIVE_REGULATE_DATA:
					correctResult += "buchangzhi";
					break;
				case MSG_RECEIVE_REGULATE_DATA_I:
					correctResult += "zhenzhi";
					break;
				case MSG_RECEIVE_REGULATE_DATA_II:
					correctResult += "xishu";
					break;
				case MSG_RECEIVE_REGULATE_DATA_III:
					correctResult += "ceshizhi";
					break;
				case MSG_RECEIVE_REGULATE_DATA_IV:
					correctResult += "shicewenduzhi";
					break;
				case MSG_RECEIVE_REGULATE_DATA_V:
					correctResult += "wendubuchangzhi";
					break;
				default:
					break;
				}
				correctResult += "=" + data + ";\n";
				resultText
				.setText(correctResult);
			} else {
				finishActivityAnim(
						R.anim.lib_push_left_right_in,
						R.anim.lib_push_left_right_out);
			}
		}
	};
	@Override
	public void onBackPressed() {
		finishActivityAnim(R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
	}

}
