/*
 * Shows the result screen for an out-of-range blood glucose reading and reports the user's choice
 * to the caller as a result code. onCreate wires the two buttons and looks up the views, then init
 * fills them with either the low or the high set of text and image, chosen by the "type" extra.
 * Call returns 102, while cancel or the back key returns 101.
 */
package com.zalvilix.bloodglucose.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilix.app360_2.R;

public class BloodGlucose_AbnormalResultActivity extends Activity implements View.OnClickListener {
    private TextView tv_result_show, tv_result_show_content, tv_result_show_content_details, tv_result_show_details;
    private ImageView iv_result_show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bloodglucose_abnormal_result);
        findViewById(R.id.btn_call).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        tv_result_show = (TextView) findViewById(R.id.tv_result_show);
        tv_result_show_content = (TextView) findViewById(R.id.tv_result_show_content);
        iv_result_show = (ImageView) findViewById(R.id.iv_result_show);
        tv_result_show_content_details = (TextView) findViewById(R.id.tv_result_show_content_details);
        tv_result_show_details = (TextView) findViewById(R.id.tv_result_show_details);
        init();
    }

    private void init() {
        // A missing "type" extra falls back to 11, so the low-reading set is the default; any
        // value other than 11 or 12 leaves the views showing whatever the layout defines.
        int type = getIntent().getIntExtra("type", 11);
        if (type == 11) {
            tv_result_show.setText(R.string.bloodGlucose_result_show_lo);
            tv_result_show_content.setText(R.string.bloodGlucose_result_show_lo_content);
            iv_result_show.setImageResource(R.drawable.bloodglucose_lo);
            tv_result_show_content_details.setText(R.string.bloodGlucose_result_show_lo_content_details);
            tv_result_show_details.setText(R.string.bloodGlucose_result_show_lo_details);
        } else if (type == 12) {
            tv_result_show.setText(R.string.bloodGlucose_result_show_hi);
            tv_result_show_content.setText(R.string.bloodGlucose_result_show_hi_content);
            iv_result_show.setImageResource(R.drawable.bloodglucose_hi);
            tv_result_show_content_details.setText(R.string.bloodGlucose_result_show_hi_content_details);
            tv_result_show_details.setText(R.string.bloodGlucose_result_show_hi_details);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_call:
                // 102 and 101 are the only codes this screen sets, so the caller tells call from
                // cancel by them alone.
                this.setResult(102);
                finish();
                break;

            case R.id.btn_cancel:
                this.setResult(101);
                finish();
                break;


        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // 重写的对返回键的处理方法
        // Back is handled like cancel, setting 101 before finishing; the key is still passed to
        // super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.setResult(101);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
