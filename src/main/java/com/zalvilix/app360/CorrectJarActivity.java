/*
 * Takes a test code, a temperature and a current, passes them as strings to
 * TestComputer.getComputerResult, and shows the result rounded to one decimal. Before the call, a
 * temperature whose fractional part parses as zero loses that part. Any failure in the computation
 * or in parsing its result is only printed, and the result text keeps its previous value.
 */
package com.zalvilix.app360;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.JaltaVan.TestComputer;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.widget.CustomTopBar;

public class CorrectJarActivity extends BaseActivity implements CustomTopBar.OnTopbarLeftButtonListener{
    public static final String TAG = "bsbuddy-CorrectJarActivity";

    private EditText testCodeEdit = null; //code
    private EditText tempEdit = null;     //temperature
    private EditText currentEdit = null;  //current
    private TextView resultText = null;   //result
    private Button saveButton = null;

    private void initContentView() {
        CustomTopBar topbar = (CustomTopBar) findViewById(R.id.correctJarTopBar);
        topbar.setTopbarBackground(R.drawable.topbar_bk);
        topbar.setTopbarTitle(R.string.nurse_blood_sugar_title);
        topbar.setOnTopbarLeftButtonListener(this);
        topbar.setLeftButton(R.drawable.back_selector);

        testCodeEdit = (EditText) findViewById(R.id.correct_test_code_edit);
        tempEdit = (EditText) findViewById(R.id.correct_temperature_edit);
        currentEdit = (EditText) findViewById(R.id.correct_current_edit);
        resultText = (TextView) findViewById(R.id.correct_result_text);
        saveButton = (Button) findViewById(R.id.correct_save_button);

        saveButton.setOnClickListener(onSaveButtonClickListener);
    }

    private View.OnClickListener onSaveButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            saveDate();
        }
    };

    /**
     * All three inputs are trimmed; the code and current are passed on unchanged, and only the
     * temperature is normalized.
     */
    private void saveDate() {
        String sTestCode = testCodeEdit.getText().toString().trim();
        String sTemp = tempEdit.getText().toString().trim();

        // Examples: "25.0" and "25.00" become "25"; "25.5" stays. "25." has an empty fraction and
        // stays, ".0" has pos 0 and stays, and a non-numeric fraction such as "2.x" throws, so it
        // is kept as typed.
        int pos = sTemp.indexOf('.');
        if(pos > 0){
            String smallTemp = sTemp.substring(pos + 1);
            if((smallTemp != null) && (smallTemp.length() > 0)){
                try {
                    int small = Integer.valueOf(smallTemp);
                    if(small == 0){
                        sTemp = sTemp.substring(0, pos);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        String sCurrent = currentEdit.getText().toString().trim();
        String sResult = null;

        try {
            sResult = TestComputer.getComputerResult(String.valueOf(sTemp), sTestCode, String.valueOf(sCurrent));
            // The result string is parsed as a float and rounded to tenths; "5.46" gives 54.6,
            // Math.round gives 55, and 55 divided by 10 gives 5.5.
            double tempDouble = (double)Math.round(Float.valueOf(sResult) * 10) / 10;
            resultText.setText(String.valueOf(tempDouble));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.correct_jar);
        initContentView();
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
