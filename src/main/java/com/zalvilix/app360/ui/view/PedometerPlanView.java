/*
 * Shows the user's pedometer plan and lets the user change it through two dialogs. On creation it
 * loads the saved preferences and the consumption figures from PedometerPlanActivity. It also
 * shows or hides the set-base row according to the saved sport type. A tap on the sport-type row
 * opens a single-choice dialog, and confirming it saves "pedometer_sportType" and switches what
 * the daily figure shows. A tap on the set-base row opens a numeric entry dialog that saves
 * "pedometer_todayPlan". The fields currentSelec and stringArray carry the choice from the moment
 * a dialog opens to its OK callback.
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

import com.zalvilix.app360.PedometerPlanActivity;
import com.zalvilix.app360.data.net.PedometerPreferences;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360.utils.PedometerUtil;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.MyDialog;

public class PedometerPlanView extends LinearLayout{

	private Activity mActivity;
	private RelativeLayout linearSportType;
	private RelativeLayout linearSetBase;
	private PedometerPreferences pedometerPreferences;
	private TextView textSportType;  
	private TextView textSetBase;
	private TextView textThisWeight;
	private TextView textBaseConsume;
	private TextView textSportEveryDay; 
	private View viewLine;
	
	public PedometerPlanView(Context context) {
		super(context);
		// The cast means the context must be an Activity, or construction throws
		// ClassCastException.
		this.mActivity = (Activity)context;
		// Inflating with attachToRoot true makes the layout's views children of this view, so the
		// findViewById calls in init only work after this line.
		LayoutInflater.from(context).inflate(R.layout.pedometer_plan_view, this, true);
		init();
	}
	
	public void init(){
		linearSportType = (RelativeLayout)findViewById(R.id.linear_sportType);
		linearSportType.setOnClickListener(new MyViewOnClickListener());
		viewLine = findViewById(R.id.linear_setBase_line);
		linearSetBase = (RelativeLayout)findViewById(R.id.linear_setBase);
		linearSetBase.setOnClickListener(new MyViewOnClickListener());
		
		textSportType = (TextView)findViewById(R.id.text_sportType_value);
		textSetBase = (TextView)findViewById(R.id.text_setBase);
		textThisWeight = (TextView)findViewById(R.id.text_thisWeight);
		textBaseConsume = (TextView)findViewById(R.id.text_baseConsume);
		textSportEveryDay = (TextView)findViewById(R.id.text_sportEveryDay);
		
		pedometerPreferences = PedometerUtil.getPedometerInfo(mActivity);
		// When no preferences are returned, the text views keep whatever the layout defines.
		if(pedometerPreferences != null){
			int baseConsume = PedometerPlanActivity.getBaseConsume(mActivity);
			int dayConsume = PedometerPlanActivity.getSportConsume(mActivity);
			textSportType.setText(pedometerPreferences.sportType);
			// Each value gets a two-character unit suffix, and later code strips the last two
			// characters to recover the number, so the suffix length must stay two.
			textSetBase.setText(pedometerPreferences.setBase+"大卡");
			textThisWeight.setText(pedometerPreferences.thisWeight+"kg");
			textBaseConsume.setText(baseConsume+"大卡");
			textSportEveryDay.setText(dayConsume+"大卡");
		}
		// A saved type of 0 hides the set-base row and its divider and 1 shows them; any other
		// value leaves the layout's own visibility.
		if(AppConfig.getConfigInt("pedometer_sportType", 0) == 0){
			linearSetBase.setVisibility(View.GONE);
			viewLine.setVisibility(View.GONE);
		}else if(AppConfig.getConfigInt("pedometer_sportType", 0) == 1){
			linearSetBase.setVisibility(View.VISIBLE);
			viewLine.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Re-reads only the daily sport consumption and refreshes that one text; the sport-type dialog
	 * calls it when type 0 is confirmed.
	 */
	public void updataText(){
		int dayConsume = PedometerPlanActivity.getSportConsume(mActivity);
		textSportEveryDay.setText(dayConsume+"大卡");
	}
	
	
	public String getStringForId(int id){
		return mActivity.getResources().getString(id);
	}
	
	/**
	 * Holds the current item in this view's choice dialog. It is set to the preselected index when
	 * the dialog opens and changes on a tap.
	 */
	private int currentSelec = 0;
	private String[] stringArray = null;
	/**
	 * One instance is attached to each clickable row, and it picks the dialog by the clicked
	 * view's id.
	 */
	class MyViewOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			final int rid = v.getId();
			switch (rid) {
			case R.id.linear_sportType:
				final MyDialog dialog = new MyDialog(mActivity);
				dialog.setIcon(R.drawable.dialog_title_icon);
				int index = 0;
				int resTitleName = 0;
				
				if(rid == R.id.linear_sportType){
					resTitleName = R.string.pedometer_sportType_dialog;
					stringArray = getResources().getStringArray(R.array.pedometer_sport_type);
					index = AppConfig.getConfigInt("pedometer_sportType", 0);
				}
				// Starting at the saved index means pressing OK without tapping an item keeps the
				// saved choice.
				currentSelec = index;
				dialog.setTitle(resTitleName);
				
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
						if(rid == R.id.linear_sportType){
							if(currentSelec == 0){
								linearSetBase.setVisibility(View.GONE);
								viewLine.setVisibility(View.GONE);
								updataText();
							}else if(currentSelec == 1){
								linearSetBase.setVisibility(View.VISIBLE);
								viewLine.setVisibility(View.VISIBLE);
								// With type 1 the daily target becomes the set base. For example,
								// "300大卡" is copied to the daily text and "300" (the text minus
								// its last two characters) is saved as the plan.
								textSportEveryDay.setText(textSetBase.getText().toString());
								AppConfig.setConfig("pedometer_todayPlan", UtilityBase.parseString(textSetBase.getText().toString().substring(0,textSetBase.getText().toString().length()-2)));
							}
							// The choice is saved and its label shown after the rows are updated;
							// stringArray[currentSelec] needs the index to be within the array.
							AppConfig.setConfig("pedometer_sportType",currentSelec);
							textSportType.setText(stringArray[currentSelec]);
						}
					}
				});
				dialog.create(null).show();
				break;

			case R.id.linear_setBase:
				final MyDialog myDialog = new MyDialog(mActivity);
				int resTitle = R.string.pedometer_setBase_dialog;
				// The field is prefilled with the current base minus its suffix, accepts only
				// numeric input and is capped at five characters by the LengthFilter.
				myDialog.setEditText(0, UtilityBase.parseString(textSetBase.getText().toString().substring(0,textSetBase.getText().toString().length() - 2)),"",
						InputType.TYPE_CLASS_NUMBER,new InputFilter[] { new InputFilter.LengthFilter(5) });
				myDialog.setTitle(resTitle);
				myDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				
				myDialog.setPositiveButton(com.selritia.device.R.string.ok, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The entered value is read from the dialog's edit field, found by id
						// under v.
						EditText valueText = (EditText)v.findViewById(R.id.DialogContentEditText);
						String text = valueText.getText().toString().trim();
						// Empty input and values of 0 or less each show a toast and change
						// nothing. A valid value such as "250" updates both the base and the daily
						// text and is saved as the plan.
						if(text.length() == 0){
							UIHelper.showToast(mActivity, R.string.register_input_nocontent_toast, Gravity.BOTTOM);
						}else if(Integer.valueOf(text) <= 0){
							UIHelper.showToast(mActivity, R.string.pedometer_plan_rational, Gravity.BOTTOM);
						}else{
							textSetBase.setText(text+"大卡");
							textSportEveryDay.setText(text+"大卡");
							AppConfig.setConfig("pedometer_todayPlan", text);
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
