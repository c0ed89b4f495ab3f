/*
 * Calibration menu: three buttons open the CorrectLib, CorrectJar and CorrectForceTemp screens,
 * and three others toggle static flags on BloodCodeInputActivity (useRawValue,
 * saveCompansationVal, useCompansationVal). Because the flags are static they persist across
 * instances of this menu, so initContentView derives each toggle's label from the current flag on
 * every creation, and each click flips the flag and relabels the button in one step. A disabled
 * button shows a build descriptor string.
 */
package com.zalvilix.app360;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.utils.MobileType;
import com.zalvilix.lib.widget.CustomTopBar;

public class CorrectMainActivity extends BaseActivity implements CustomTopBar.OnTopbarLeftButtonListener{
	public final static String TAG = "bsbuddy-CorrectMainActivity";
	
	private Button correctLibButton;
	
	private Button correctJarButton;
	
	private Button correctTemperatureButton;
	
	private Button correctResultButton;
	
	private Button correctForceTempButton;
	
	private Button compansationValButton;
	
	private Button versionExtButton;
	
	private View.OnClickListener onCorrectLibButtonClickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			toCorrectLibActivity();
		}
	};
	
	private View.OnClickListener onCorrectJarButtonClickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			toCorrectJarActivity();
		}
	};
	
	private View.OnClickListener onCorrectTemperatureButtonClickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			// Flips useRawValue and labels the new state: correct_show_temperature when true,
			// correct_hide_temperature when false, the same mapping initContentView uses.
			if(BloodCodeInputActivity.useRawValue){
				BloodCodeInputActivity.useRawValue = false;
				correctTemperatureButton.setText(getResources().getString(R.string.correct_hide_temperature));
			}else{
				BloodCodeInputActivity.useRawValue = true;
				correctTemperatureButton.setText(getResources().getString(R.string.correct_show_temperature));
			}
		}
	};
	
	private View.OnClickListener onCorrectResultButtonClickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			// Same toggle pattern for saveCompansationVal: true shows correct_save_result, false
			// shows correct_discard_result.
			if(BloodCodeInputActivity.saveCompansationVal){
				BloodCodeInputActivity.saveCompansationVal = false;
				correctResultButton.setText(getResources().getString(R.string.correct_discard_result));
			}else{
				BloodCodeInputActivity.saveCompansationVal = true;
				correctResultButton.setText(getResources().getString(R.string.correct_save_result));
			}
		}
	};
	
	private View.OnClickListener onCorrectForceTempButtonClickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			toCorrectForceTempActivity();
		}
	};
	
	private View.OnClickListener onCompansationValButtonClickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			// Same pattern for useCompansationVal, with the literal "（是）" label for true and "（否）"
			// for false; these strings are repeated in initContentView and must stay identical
			// there.
			if(BloodCodeInputActivity.useCompansationVal){
				BloodCodeInputActivity.useCompansationVal = false;
				compansationValButton.setText("电阻条（否）");
			}else{
				BloodCodeInputActivity.useCompansationVal = true;
				compansationValButton.setText("电阻条（是）");
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.correct_main);
		
		initContentView();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Each navigation helper uses the library's left-right push animations, the same pair used
	 * when this menu closes.
	 */
	private void toCorrectLibActivity(){
		Intent intent = new Intent(CorrectMainActivity.this, CorrectLibActivity.class);
		startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	private void toCorrectForceTempActivity(){
		Intent intent = new Intent(CorrectMainActivity.this, CorrectForceTempActivity.class);
		startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	private void toCorrectJarActivity(){
		Intent intent = new Intent(CorrectMainActivity.this, CorrectJarActivity.class);
		startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	private void initContentView(){
		
		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.correctMainTopBar);
		topbar.setTopbarBackground(R.drawable.topbar_bk);
		topbar.setTopbarTitle(R.string.nurse_blood_sugar_title);
		topbar.setOnTopbarLeftButtonListener(this);
		
		correctLibButton = (Button)findViewById(R.id.correct_lib_button);
		
		correctJarButton = (Button)findViewById(R.id.correct_jar_button);
		
		correctTemperatureButton = (Button)findViewById(R.id.correct_temperature_button);
		
		correctResultButton = (Button)findViewById(R.id.correct_result_button);
		
		correctForceTempButton = (Button)findViewById(R.id.correct_force_temp);
		
		compansationValButton = (Button)findViewById(R.id.compansationVal);
		// Set from the static flag on each creation, since a toggle made in an earlier instance of
		// this menu persists.
		if(BloodCodeInputActivity.useCompansationVal){
			compansationValButton.setText("电阻条（是）");
		}else{
			compansationValButton.setText("电阻条（否）");
		}
		
		versionExtButton = (Button)findViewById(R.id.version_ext_button);
		// Display only: disabled so clicks do nothing.
		versionExtButton.setEnabled(false);
		// Produces " optype-<MOBILE_ENUO_CMCC value> mcheck- debug-false"; every part begins with
		// a space, so the text does too.
		String versionExt = "";
		versionExt += " optype-"+MobileType.MOBILE_ENUO_CMCC;
		versionExt += " mcheck-";
		versionExt += " debug-false";
		versionExtButton.setText(versionExt);
		
		correctLibButton.setOnClickListener(onCorrectLibButtonClickListener);
		
		correctJarButton.setOnClickListener(onCorrectJarButtonClickListener);
		
		correctTemperatureButton.setOnClickListener(onCorrectTemperatureButtonClickListener);
		
		correctResultButton.setOnClickListener(onCorrectResultButtonClickListener);
		
		correctForceTempButton.setOnClickListener(onCorrectForceTempButtonClickListener);
		
		compansationValButton.setOnClickListener(onCompansationValButtonClickListener);
		
		// Initial label for the raw-value toggle; it must mirror the label set after a click so
		// the button always names the current state.
		if(BloodCodeInputActivity.useRawValue){
			correctTemperatureButton.setText(getResources().getString(R.string.correct_show_temperature));
		}else{
			correctTemperatureButton.setText(getResources().getString(R.string.correct_hide_temperature));
		}
		
		if(BloodCodeInputActivity.saveCompansationVal){
			correctResultButton.setText(getResources().getString(R.string.correct_save_result));
		}else{
			correctResultButton.setText(getResources().getString(R.string.correct_discard_result));
		}
		
	}
	
	@Override
	public void onTopbarLeftButtonSelected() {
		// The top-bar left button and the back key both close the menu with the same animation.
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
		
	}
	
	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
}
