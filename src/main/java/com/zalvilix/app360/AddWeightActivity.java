/*
 * Shows the weight entry screen with a date row that starts at today's date. Tapping the row opens
 * a MyDialog date picker seeded from the row's current text. Confirming rebuilds a yyyy-MM-dd
 * string from the three wheels and writes it back to the row, unless that date lies in the future.
 */
package com.zalvilix.app360;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.ui.wheel.WheelView;
import com.zalvilix.lib.utils.DateType;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.widget.CustomTopBar;
import com.zalvilix.lib.widget.MyDialog;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * @ClassName: AddWeightActivity
 * @Description: (添加体重记录界面)
 */
public class AddWeightActivity extends BaseActivity implements CustomTopBar.OnTopbarLeftButtonListener{
	
	/**
	 * Holds the chosen date as yyyy-MM-dd text. The picker reads its start value from it and
	 * writes the result back to it.
	 */
	private TextView textAddDate;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_weight_activity);
		init();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	/**
	 * @Description: (初始化界面)
	 */
	private void init(){
		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.addWeightTopBar);
        topbar.setTopbarBackground(R.drawable.topbar_bk);
        topbar.setTopbarTitle(com.selritia.device.R.string.weight);
        topbar.setOnTopbarLeftButtonListener(this);
        topbar.setLeftButton(R.drawable.back_selector);
        
        LinearLayout linearWeightDate = (LinearLayout) findViewById(R.id.linear_weight_date);
        linearWeightDate.setOnClickListener(new MyViewOnclicklistener());
        textAddDate = (TextView) findViewById(R.id.text_weightAddDate);
        textAddDate.setText(DateUtilBase.stringFromDate(new Date(System.currentTimeMillis()),"yyyy-MM-dd"));
	}
	
	/**
	 * @Description: (时间选择对话框)
	 */
	private void showDateTimePicker(){
		// Parses the text on screen, so the picker opens at the last accepted date rather than
		// always at today.
		Date date = DateUtilBase.dateFromString(textAddDate.getText().toString().trim(), "yyyy-MM-dd");
		new MyDialog(AddWeightActivity.this).setTitle(R.string.select_date_title).setDateTimePicker(date,DateType.YEAR_MONTH_DAY)
		.setIcon(R.drawable.dialog_title_icon).setNegativeButton(R.string.cancel, new View.OnClickListener() {
        @Override
        public void onClick(View v){
        }
    }).setPositiveButton(com.selritia.device.R.string.ok, new View.OnClickListener() {
        @Override
        public void onClick(View v){
        	WheelView wv_year = (WheelView) v.findViewById(R.id.year);
        	WheelView wv_month = (WheelView) v.findViewById(R.id.month);
        	WheelView wv_day = (WheelView) v.findViewById(R.id.day);
        	// 如果是个数，'0'表示不足时补0
        	String parten = "00";
        	DecimalFormat decimal = new DecimalFormat(parten);
        	String text = (wv_year.getCurrentItem() + 1900) + "-"
        			+ decimal.format((wv_month.getCurrentItem() + 1)) + "-"
        			+ decimal.format((wv_day.getCurrentItem() + 1));
        	
        	Date date = DateUtilBase.dateFromString(text, "yyyy-MM-dd");
        	// The picked date parses to midnight, which is not after the current time, so today is
        	// accepted and only later days get the toast.
        	Date currentDate = new Date(System.currentTimeMillis());
        	if(date.after(currentDate)){
        		UIHelper.showToast(AddWeightActivity.this,
        				R.string.register_birthday_after_date, Gravity.BOTTOM);
        	}else{
        		textAddDate.setText(text);
        	}
        }
    }).create(null).show();
	}
	

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	/**
	 * 类描述：(自定义监听点击事件)
	 */
	class MyViewOnclicklistener implements View.OnClickListener{
		@Override
	    public void onClick(View v){
	        int rid = v.getId();
	        switch (rid){
	        //选择日期
	        case R.id.linear_weight_date:
	        	// The date row is the only view wired to this listener, so this is the only case
	        	// it handles.
	        	showDateTimePicker();
	        	break;
	        }
		}
	}
}
