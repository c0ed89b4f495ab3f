/*
 * Lets the user pick a code from 01 to 35 on a wheel, then starts either BloodTestActivityPlug or
 * BloodTestActivity, depending on UtilityBase.isPlug. The chosen code is passed on together with
 * the "state" and "flag" values this screen received. The wheel's selection is saved to AppConfig
 * in onPause and restored as the default on the next visit. A voice prompt plays while the screen
 * is resumed outside plug mode. When the test screen returns OK with "isFinish", this screen
 * forwards that result to its own caller and closes.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360.utils.AudioManager;
import com.zalvilix.app360.widget.MyWheelView;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.lib.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.application.BaseFragmentActivity;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

import java.util.ArrayList;

/**
 * 血糖输入界面
 */
@SuppressLint("HandlerLeak")
public class BloodCodeInputActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener {

    public final String TAG = "blood2-CodeInputActivity";
    private int mState;
    private int mFlag;
    private String mCode;
    private MyWheelView myWheelView;
    private final int REQUEST_CODE_FOR_BLOODTEST = 10;
    
    public static boolean useRandomValue = false;
    public static boolean useRawValue = false;
    public static boolean useCompansationVal = false;
    public static boolean saveCompansationVal = true;
    public static boolean temperatureAlways23 = false;
    
    public static boolean forceTemp = false;
    public static float forceTempVal = 0;
    public static boolean initUart = false;
    public void onCreate(Bundle savedInstanceState) {
    	LogUtilBase.LogD(TAG, "onCreate");
    	// These swipe-back flags are static on the base classes and shared with other screens, so
    	// they are cleared before super.onCreate and again in onResume.
    	BaseActivity.mNeedSwipeBack = false;
    	BaseFragmentActivity.mNeedSwipeBack = false;
        super.onCreate(savedInstanceState);
        // With the "exit" extra set, the screen closes at once without inflating its layout or
        // reading its data.
        boolean exit = getIntent().getBooleanExtra("exit", false);
        if (exit) {
            finishActivityAnim(R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
        } else {
        	LogUtilBase.LogD(TAG, "onCreate set content view");
            setContentView(com.zalvilix.app360_2.R.layout.blood_code_input_activity);

            initData();
            
            AudioManager.getInstance(this).stopVoicePrompt();
        }
    }

    private void initData() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            // Both stay 0 when the extras bundle is missing; mFlag is forwarded to the test screen
            // as "type".
            mState = data.getInt("state");
            mFlag = data.getInt("flag");
        }

        TopBar topBar = (TopBar) findViewById(com.zalvilix.app360_2.R.id.bloodTopBar);
        topBar.setTopbarTitle(com.zalvilix.app360_2.R.string.main_blood_title);
        topBar.setLeftButton(com.zalvilix.app360_2.R.drawable.back_selector);
        topBar.setOnTopbarLeftButtonListener(this);
        
        final ImageView footImg = (ImageView) findViewById(com.zalvilix.app360_2.R.id.foot_img);
        footImg.setBackgroundResource(com.zalvilix.app360_2.R.drawable.sj_de);
        
        myWheelView = (MyWheelView) findViewById(com.zalvilix.app360_2.R.id.myWheelView);
        myWheelView.setData(getCode());
        // Restores the selection saved in onPause, or 1 when nothing has been saved.
        myWheelView.setDefault(AppConfig.getConfigInt("appBloodTestCode",1));
        myWheelView.setOnSelectListener(new MyWheelView.OnSelectListener() {
            public void selecting(int id, String text) {
            }

			public void endSelect(int id, String text) {
				// The foot image follows the selection: "01" and "35" each have their own picture,
				// and every other code shows the default set above.
				if(text.equals("01")) {
					footImg.setBackgroundResource(com.zalvilix.app360_2.R.drawable.sj_top);
				}else if(text.equals("35")) {
					footImg.setBackgroundResource(com.zalvilix.app360_2.R.drawable.sj_foot);	
				}else {
					footImg.setBackgroundResource(com.zalvilix.app360_2.R.drawable.sj_de);
				}
			}
        });
        
        Button nextButton = (Button) findViewById(com.zalvilix.app360_2.R.id.code_input_next_button);
        nextButton.setOnClickListener(onNextButtonClickListener);
    }
    
    private View.OnClickListener onNextButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The code is the wheel's text at the moment of the click, for example "07".
			mCode = myWheelView.getSelectedText();
			
			Intent intent = null;
            if(UtilityBase.isPlug()){
                intent = new Intent(BloodCodeInputActivity.this, BloodTestActivityPlug.class);
            }else{
                intent = new Intent(BloodCodeInputActivity.this, BloodTestActivity.class);
            }
			intent.putExtra("type", mFlag);
			intent.putExtra("code", mCode);
			intent.putExtra("state", mState);
			startActivityForResult(intent, REQUEST_CODE_FOR_BLOODTEST);
		}
	};
	
	/**
	 * Builds 35 entries and zero-pads single digits: 1 becomes "01", 9 becomes "09", and 10
	 * through 35 stay as they are.
	 */
	private ArrayList<String> getCode() {
        ArrayList<String> mDatas = new ArrayList<String>();
        for (int i = 1; i <= 35; i++) {
			if(i < 10) {
				mDatas.add("0"+i);
			}else {
				mDatas.add(""+i);
			}
        }
        return mDatas;
    }
	
	@Override
	public void onResume() {
		LogUtilBase.LogD(TAG, "onResume");
		super.onResume();
		BaseActivity.mNeedSwipeBack = false;
		BaseFragmentActivity.mNeedSwipeBack = false;
		if(!UtilityBase.isPlug()){
		    // The voice prompt plays only outside plug mode, matching the stop in onPause.
		    AudioManager.getInstance(this).startVoicePrompt(com.zalvilix.app360_2.R.raw.audio_add);
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (resultCode == RESULT_OK) {
    		if (requestCode == REQUEST_CODE_FOR_BLOODTEST) {
    			// Only an OK result carrying isFinish true closes this screen and passes the test
    			// screen's data on to the caller; other results leave the user here to pick again.
    			boolean isFinish = data.getBooleanExtra("isFinish", false);
    			if (isFinish) {
    			    setResult(RESULT_OK,data);
    			    finishActivityAnim(R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
    			}
    		}
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onPause() {
		LogUtilBase.LogD(TAG, "onPause");
		super.onPause();
		if(!UtilityBase.isPlug()){
            AudioManager.getInstance(this).stopVoicePrompt();
        }
		//记录配置选项的配置值，用于自动获取页面选中的index
		AppConfig.setConfig("appBloodTestCode",myWheelView.getSelected());
	}
	
	@Override
    public void onDestroy() {
		LogUtilBase.LogD(TAG, "onDestroy");
		super.onDestroy();
    }

	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
	}
	
	@Override
    public void onBackPressed() {
        // Back skips the default handling and closes with the same slide animation as the top-bar
        // button.
        finishActivityAnim(R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
    }

}
