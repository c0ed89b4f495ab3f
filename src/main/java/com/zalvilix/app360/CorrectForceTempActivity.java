/*
 * Edits the forced-temperature settings held in the static fields forceTemp and forceTempVal of
 * BloodCodeInputActivity. onCreate copies those fields into the checkbox and the text field.
 * Ticking the checkbox sets the flag at once and enables the field. The typed value is written
 * back only in onPause. There is no save button, so leaving the screen is what stores the value.
 */
package com.zalvilix.app360;

import android.os.Bundle;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.widget.CustomTopBar;

public class CorrectForceTempActivity extends BaseActivity implements CustomTopBar.OnTopbarLeftButtonListener{
    public static final String TAG = "bsbuddy-CorrectForceTempActivity";
    private EditText tempEdit = null;     //temperature
    private CheckBox enableForceTemp = null;

    private void initContentView() {
        CustomTopBar topbar = (CustomTopBar) findViewById(R.id.correctForceTopBar);
        topbar.setTopbarBackground(R.drawable.topbar_bk);
        topbar.setTopbarTitle(R.string.nurse_blood_sugar_title);
        topbar.setOnTopbarLeftButtonListener(this);
        topbar.setLeftButton(R.drawable.back_selector);

        tempEdit = (EditText) findViewById(R.id.correct_temperature_edit);
        enableForceTemp = (CheckBox)findViewById(R.id.enable_force_temp);

        // The flag is written as soon as the box changes, independent of whether a valid number
        // has been typed.
        enableForceTemp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked == true){
                    tempEdit.setEnabled(true);
                    BloodCodeInputActivity.forceTemp = true;
                }else{
                    tempEdit.setEnabled(false);
                    BloodCodeInputActivity.forceTemp = false;
                }
            }
        });
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        try {
            // Runs whether or not the field is enabled, so text such as "36.5" is stored as 36.5f
            // even while forcing is off.
            BloodCodeInputActivity.forceTempVal = Float.parseFloat(tempEdit.getText().toString());
        } catch (NumberFormatException e) {
            // keep the previous value when the field is empty or not a number
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.correct_force_temp);
        initContentView();

        // setChecked may call the listener above, which only writes back the flag it just read;
        // both branches show the stored value and differ only in the checkbox and the field's
        // enabled state.
        if(BloodCodeInputActivity.forceTemp == true){
            enableForceTemp.setChecked(true);
            tempEdit.setEnabled(true);
            tempEdit.setText(String.valueOf(BloodCodeInputActivity.forceTempVal));
        }else{
            enableForceTemp.setChecked(false);
            tempEdit.setEnabled(false);
            tempEdit.setText(String.valueOf(BloodCodeInputActivity.forceTempVal));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTopbarLeftButtonSelected(){
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }


    @Override
    public void onBackPressed() {
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }

}
