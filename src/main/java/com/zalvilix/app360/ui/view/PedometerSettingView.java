/*
 * Shows the user's pedometer profile (sex, birthday, height, weight, walk length and work
 * strength) and edits each item through a dialog. init fills every row from
 * PedometerUtil.getPedometerInfo and attaches a MyViewOnClickListener to each row. The listener
 * picks the dialog by view id: wheel pickers for height and weight, single-choice lists for sex
 * and work strength, a date picker for birthday and a numeric entry for walk length. Sex and work
 * strength are saved to AppConfig by index, and birthday saves only its year. The height, weight
 * and walk-length dialogs change only the displayed text.
 */
package com.zalvilix.app360.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360.data.net.PedometerPreferences;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360.utils.PedometerUtil;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.ui.wheel.WheelView;
import com.zalvilix.lib.utils.DateType;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.MyDialog;

import java.text.DecimalFormat;
import java.util.Date;

public class PedometerSettingView extends LinearLayout{

	private Activity mActivity;
	private TextView textSex;
	private TextView textBirthday;
	private TextView textHeight;  
	private TextView textWeight;  
	private TextView textWalkLength;
	private TextView textWorkStrength;
	
	
	public PedometerSettingView(Context context) {
		super(context);
		// The context must be an Activity, because it is cast here and later used to show dialogs
		// and toasts.
		this.mActivity = (Activity)context;
		// The layout is attached to this view before init, so init's findViewById calls can
		// resolve its rows.
		LayoutInflater.from(context).inflate(R.layout.pedometer_setting_view, this, true);
		init();
	}
	
	public void init(){
		RelativeLayout linearSex = (RelativeLayout)findViewById(R.id.linear_sex);
		linearSex.setOnClickListener(new MyViewOnClickListener());
		RelativeLayout linearsBirthday = (RelativeLayout)findViewById(R.id.linear_birthday);
		linearsBirthday.setOnClickListener(new MyViewOnClickListener());
		RelativeLayout linearWeight = (RelativeLayout)findViewById(R.id.linear_weight);
		linearWeight.setOnClickListener(new MyViewOnClickListener());
		RelativeLayout linearHeight = (RelativeLayout)findViewById(R.id.linear_height);
		linearHeight.setOnClickListener(new MyViewOnClickListener());
		RelativeLayout linearWalkLength = (RelativeLayout)findViewById(R.id.linear_walkLength);
		linearWalkLength.setOnClickListener(new MyViewOnClickListener());
		RelativeLayout linearWorkStrength = (RelativeLayout)findViewById(R.id.linear_workStrength);
		linearWorkStrength.setOnClickListener(new MyViewOnClickListener());
		
		textSex = (TextView)findViewById(R.id.text_sex_value);
		textBirthday = (TextView)findViewById(R.id.text_birthday_value);
		textWeight = (TextView)findViewById(R.id.text_weight_value);
		textHeight = (TextView)findViewById(R.id.text_height_value);
		textWalkLength = (TextView)findViewById(R.id.text_walkLength_value);
		textWorkStrength = (TextView)findViewById(R.id.text_workStrength_value);
		
		// Every field is read without a null check, so this call must return preferences here.
		PedometerPreferences pedometerPreferences = PedometerUtil.getPedometerInfo(mActivity);
		textBirthday.setText(pedometerPreferences.birthday);
		textWeight.setText(pedometerPreferences.weight+"kg");
		textHeight.setText(pedometerPreferences.height+"cm");
		textWalkLength.setText(pedometerPreferences.walkLength+"cm");
		textSex.setText(pedometerPreferences.sex);
		textWorkStrength.setText(pedometerPreferences.workStrength);
	}
	
	private void showDateTimePicker(){
		final MyDialog myDialog = new MyDialog(mActivity);
		String date = textBirthday.getText().toString().trim();
		// The current birthday text is parsed as yyyy-MM-dd so the picker opens on that date.
		Date d = DateUtilBase.dateFromString(date, "yyyy-MM-dd");
        myDialog.setTitle(R.string.select_date_title).
                      setIcon(R.drawable.dialog_title_icon).
                      setDateTimePicker(d, DateType.YEAR_MONTH_DAY).
                      setNegativeButton(R.string.cancel, new View.OnClickListener() {
                          @Override
                          public void onClick(View arg0) {
                        	  
                          }
                      }).
                      setPositiveButton(com.selritia.device.R.string.ok, new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                             WheelView wv_year = (WheelView) v.findViewById(R.id.year);
                     		 WheelView wv_month = (WheelView) v.findViewById(R.id.month);
                     		 WheelView wv_day = (WheelView) v.findViewById(R.id.day);
                     		 String parten = "00";
                     		 DecimalFormat decimal = new DecimalFormat(parten); // 格式化设置
          					 // Wheel index 0 stands for year 1900, and month and day indices are
          					 // zero-based; the "00" format pads to two digits. For example, items
          					 // 90, 4 and 8 give "1990-05-09".
          					 String text = (wv_year.getCurrentItem() + 1900) + "-"
  									+ decimal.format((wv_month.getCurrentItem() + 1)) + "-"
  									+ decimal.format((wv_day.getCurrentItem() + 1)); 
          					 
          					// 设置生辰之后不能晚于今天的日期
          	     				Date date = DateUtilBase.dateFromString(text, "yyyy-MM-dd");
          	     				Date currentDate = new Date(System.currentTimeMillis());// 获取当前日期
          	     				// A date later than the current time is rejected with a toast;
          	     				// otherwise the text is shown and the year alone is saved as
          	     				// "pedometer_year".
          	     				if (date.after(currentDate)) {// 后面的日期和前面的进行比较
          	     					// 日期错误
          	     					UIHelper.showToast(mActivity,
          	     							R.string.register_birthday_after_date,Gravity.BOTTOM);
          	     				}else{
          	     					textBirthday.setText(text);
          	     					AppConfig.setConfig("pedometer_year", wv_year.getCurrentItem() + 1900);
          	     				}
                          }
                      }).create(null).show();
	}
	
	public String getStringForId(int id){
		return mActivity.getResources().getString(id);
	}
	
	/**
	 * Shared by the sex and work-strength dialogs. It is set to the saved selection when a dialog
	 * opens and changes when an item is tapped.
	 */
	private int currentSelec = 0;
	private String[] stringArray = null;
	class MyViewOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			final int rid = v.getId();
			switch (rid) {
			// Height and weight share one dialog setup, and rid selects the range, the title and
			// how the result is converted back.
			case R.id.linear_height:
			case R.id.linear_weight:
				final MyDialog wDialog = new MyDialog(mActivity);
				wDialog.setIcon(R.drawable.dialog_title_icon);
				int startValue = 0;
				int endValue = 0;
				int resTitle = 0;
				if(rid == R.id.linear_weight){
					resTitle = R.string.pedometer_weight_dialog;
					// Weight runs from 1 to 200 with wheel index equal to value minus 1. For
					// example, "65kg" loses its two-character suffix to give 65 and opens at index
					// 64, and empty text keeps 1, which opens at index 0.
					startValue = 1;
					endValue = 200;
					String weight = textWeight.getText().toString().trim();
					if(weight.length() > 0){
						startValue = UtilityBase.parseInt(weight.substring(0,weight.length() - 2));
					}
					wDialog.setSimpleSelectPicker(startValue - 1, 1, endValue, "");
				}else if(rid == R.id.linear_height){
					resTitle = R.string.pedometer_height_dialog;
					// Height runs from 10 to 250 with index equal to value minus 10, so "170cm"
					// opens at index 160.
					startValue = 10;
					endValue = 250;
					String height = textHeight.getText().toString().trim();
					if(height.length() > 0){
						startValue = UtilityBase.parseInt(height.substring(0,height.length() - 2));
					}
					wDialog.setSimpleSelectPicker(startValue - 10 , 10, endValue, "");
				}
				
				wDialog.setTitle(resTitle);
				wDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				
				wDialog.setPositiveButton(com.selritia.device.R.string.ok, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						WheelView wv_content = (WheelView) v.findViewById(R.id.simpleSelectPicker);
						if(rid == R.id.linear_height){
							// Java evaluates left to right, so the index and offset are added as
							// integers before "cm" is appended: index 160 shows "170cm".
							textHeight.setText(wv_content.getCurrentItem()+10+"cm");
						}else if(rid == R.id.linear_weight){
							textWeight.setText(wv_content.getCurrentItem()+1+"kg");
						}
					}

				});
				wDialog.create(null).show();
				break;
				
			case R.id.linear_sex:
			case R.id.linear_workStrength:
				final MyDialog dialog = new MyDialog(mActivity);
				
				int resTitleName = 0;
				int index = 0;
				// Each list has its own string array and its own AppConfig key, and the saved
				// index is used as the preselected item.
				if(rid == R.id.linear_workStrength){
					resTitleName = R.string.pedometer_workStrength_dialog;
					stringArray = getResources().getStringArray(R.array.pedometer_workStrength);
					index = AppConfig.getConfigInt("pedometer_work", 0);
				}else if(rid == R.id.linear_sex){
					resTitleName = R.string.pedometer_sex_dialog;
					stringArray = getResources().getStringArray(R.array.register_sex_select);
					index = AppConfig.getConfigInt("pedometer_sex", 0);
				}
				dialog.setTitle(resTitleName);
				// stringArray and currentSelec are shared by both list dialogs and are overwritten
				// each time one opens, so the OK handler reads the values of the dialog that
				// opened last.
				currentSelec = index;
				
				dialog.setSingleChoiceItems(stringArray, index,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {	
						currentSelec = which;
					}
				});
				dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				
				dialog.setPositiveButton(com.selritia.device.R.string.ok, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(rid == R.id.linear_workStrength){
							textWorkStrength.setText(stringArray[currentSelec]);
							AppConfig.setConfig("pedometer_work",currentSelec);
						}else if(rid == R.id.linear_sex){
							textSex.setText(stringArray[currentSelec]);
							AppConfig.setConfig("pedometer_sex",currentSelec);
						}
					}
				});
				dialog.create(null).show();
				break;
			case R.id.linear_birthday:
				// The birthday row uses the date picker rather than the text-entry dialog below.
				showDateTimePicker();
				break;	
			case R.id.linear_walkLength:	
				final MyDialog myDialog = new MyDialog(mActivity);
				int resTitle1 = 0;
				if(rid == R.id.linear_birthday){
					resTitle1 = R.string.pedometer_birthday_dialog;
					myDialog.setEditText(0, "","",
								InputType.TYPE_CLASS_NUMBER,new InputFilter[]{});
				}else if(rid == R.id.linear_walkLength){
					resTitle1 = R.string.pedometer_walkLength_dialog;
					// The walk length is prefilled with its current value minus the "cm" suffix
					// and limited to three numeric characters.
					myDialog.setEditText(0, UtilityBase.parseString(textWalkLength.getText().toString().substring(0,textWalkLength.getText().toString().length() - 2)),"",
							InputType.TYPE_CLASS_NUMBER,new InputFilter[] { new InputFilter.LengthFilter(3) });
				}
				myDialog.setTitle(resTitle1);
				myDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				
				myDialog.setPositiveButton(com.selritia.device.R.string.ok, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						EditText valueText = (EditText)v.findViewById(R.id.DialogContentEditText);
						String text = valueText.getText().toString().trim();
						// Empty input or a value of 0 or less shows a toast. A positive value is
						// shown with "cm" and the field loses focus, but nothing is written to
						// AppConfig.
						if(text.length() == 0){
							UIHelper.showToast(mActivity, R.string.register_input_nocontent_toast, Gravity.BOTTOM);
						}else if(Integer.valueOf(text) <= 0){
							UIHelper.showToast(mActivity, R.string.pedometer_rational, Gravity.BOTTOM);
						}else{
							if(rid == R.id.linear_birthday){
								textBirthday.setText(text);
							}else if(rid == R.id.linear_walkLength){
								textWalkLength.setText(text+"cm");
							}
							valueText.clearFocus();
						}
					}

				});
				myDialog.create(null).show();
				break;
			default:
				break;
			}
		}
		
	}
	
}
