/*
 * Builds a lifestyle form (meal time, smoking, drinking, work, exercise) as a compound view whose
 * rows each open a MyDialog for picking a value. The constructors inflate the layout and call
 * init, which wires every row to one shared listener class and caches the option arrays and value
 * TextViews. On a tap, the listener reads the row's current text back into a starting selection,
 * shows the matching dialog, and on OK writes the result back as text. So the public TextViews
 * hold the form's values, alongside the index fields and the drinkTypeIndex list that other code
 * can read.
 */
package com.zalvilix.app360.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360.adapter.RecordGridAdapter;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.ui.wheel.WheelView;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.MyDialog;

import java.util.ArrayList;
import java.util.List;

public class LifeWayView extends LinearLayout {

	/**
	 * The context passed to either constructor is cast to Activity, so creating this view from a
	 * non-Activity context throws ClassCastException; every dialog is built on this reference.
	 */
	private Activity mActivity;
	
	private String smokeUnit;		//吸烟单位
	private String year;	//单位 (年)
	private String drinkUnit;	//饮酒单位
	private String sportRateUnit;	//运动频率单位
	private String sportTimeUnit;	//运动时间单位
	
	public TextView  foodTimeValueTextView = null;	//饮食时间
	public TextView smokeRateValueTextView = null;//吸烟频率
	public TextView smokeYearValueTextView = null;//吸烟历史
	public TextView drinkRateValueTextView = null;//饮酒频率
	public TextView drinkTypeValueTextView = null;//饮酒类别
	public TextView workTypeValueTextView = null; //工作类别
	public TextView sportRateValueTextView = null;//运动频率
	public TextView sportStrengthValueTextView = null;//运动强度
	public TextView sportTimeValueTextView = null;//运动时长
	
	/**
	 * Index into foodTimeArray; updated live by the dialog's radio callback and read by its OK
	 * handler, so cancelling can still leave it changed.
	 */
	public int currentSelectFoodTime = 0;	//选中时间
	public String[] foodTimeArray = null;
	public int currentSelectWorkType = 0;	//选中工作类别
	public String[] workTypeArray = null;
	public int currentSelectSportStrength = 0;	//选中运动强度
	public String[] sportStrengthArray = null;
	
	public String[] drinkTypeArray = null;	//饮酒种类
	/**
	 * Indices into drinkTypeArray for the current drink-type choice; replaced wholesale when the
	 * drink-type dialog's OK is pressed.
	 */
	public List<Integer> drinkTypeIndex = new ArrayList<Integer>(); //饮酒类别索引
		
	public LifeWayView(Context context) {
		super(context);
		mActivity = (Activity)context;
		// Attaches the inflated layout directly to this LinearLayout, which must happen before
		// init so its findViewById calls can find the rows.
		LayoutInflater.from(context).inflate(R.layout.life_way_view, this, true);
		init();
	}

	public LifeWayView(Context context,AttributeSet attrs) {
		super(context,attrs);
		mActivity = (Activity)context;
    	LayoutInflater.from(context).inflate(R.layout.life_way_view, this, true);
		init();
	}
	
	/**
	 * Listeners are attached before the value TextViews are looked up; that order is harmless
	 * because no click can run until init has returned.
	 */
	public void init(){
		RelativeLayout foodTimeLayout = (RelativeLayout) findViewById(R.id.foodTimeLayout);	//进餐时间
		RelativeLayout smokeRateLayout = (RelativeLayout) findViewById(R.id.smokeRateLayout);	//吸烟频率
		RelativeLayout smokeYearLayout  = (RelativeLayout) findViewById(R.id.smokeYearLayout);	//吸烟历史
		RelativeLayout drinkRateLayout  = (RelativeLayout) findViewById(R.id.drinkRateLayout);	//饮酒频率
		RelativeLayout drinkTypeLayout  = (RelativeLayout) findViewById(R.id.drinkTypeLayout);	//饮酒类型
		RelativeLayout workTypeLayout  = (RelativeLayout) findViewById(R.id.workTypeLayout);	//工作类别
		RelativeLayout sportRateLayout = (RelativeLayout) findViewById(R.id.sportRateLayout);	//运动频率
		RelativeLayout sportStrengthLayout  = (RelativeLayout) findViewById(R.id.sportStrengthLayout);	//运动强度
		RelativeLayout sportTimeLayout  = (RelativeLayout) findViewById(R.id.sportTimeLayout);	//运动时长
		
		foodTimeLayout.setOnClickListener(new MyViewOnclicklistener());
		smokeRateLayout.setOnClickListener(new MyViewOnclicklistener());
		smokeYearLayout.setOnClickListener(new MyViewOnclicklistener());
		drinkRateLayout.setOnClickListener(new MyViewOnclicklistener());
		drinkTypeLayout.setOnClickListener(new MyViewOnclicklistener());
		workTypeLayout.setOnClickListener(new MyViewOnclicklistener());
		sportRateLayout.setOnClickListener(new MyViewOnclicklistener());
		sportStrengthLayout.setOnClickListener(new MyViewOnclicklistener());
		sportTimeLayout.setOnClickListener(new MyViewOnclicklistener());		
		// The dialogs index straight into these arrays, so the stored current-select indices are
		// only valid against the same resource arrays.
		foodTimeArray = getResources().getStringArray(R.array.register_foodTime_select);
		workTypeArray = getResources().getStringArray(R.array.register_workType_select);
		sportStrengthArray = getResources().getStringArray(R.array.register_sportStrength_select);
		drinkTypeArray = getResources().getStringArray(R.array.record_drink_type);
		
		foodTimeValueTextView =  (TextView) findViewById(R.id.foodTimeValueTextView);	//进餐时间
		smokeRateValueTextView = (TextView) findViewById(R.id.smokeRateValueTextView);	//吸烟频率
		smokeYearValueTextView  = (TextView) findViewById(R.id.smokeYearValueTextView);	//吸烟历史
		drinkRateValueTextView  = (TextView) findViewById(R.id.drinkRateValueTextView);	//饮酒频率
		drinkTypeValueTextView  = (TextView) findViewById(R.id.drinkTypeValueTextView);	//饮酒类型
		workTypeValueTextView  = (TextView) findViewById(R.id.workTypeValueTextView);	//工作类别
		sportRateValueTextView = (TextView) findViewById(R.id.sportRateValueTextView);	//运动频率
		sportStrengthValueTextView  = (TextView) findViewById(R.id.sportStrengthValueTextView);	//运动强度
		sportTimeValueTextView  = (TextView) findViewById(R.id.sportTimeValueTextView);	//运动时长
	}

	
	/**
	 * 返回第一个选中项的文字，选中多项时后接 "..."
	 */
	public String refreshDisease(String[] stringArray,List<Integer> listSelect) {
		String returnStr = "";
		for (int i = 0; i < listSelect.size(); i++) {
			for (int j = 0; j < stringArray.length; j++) {
				// listSelect.get(i) is an Integer, so this comparison unboxes it and compares by
				// value rather than by reference.
				if (listSelect.get(i) == j) {
					if (listSelect.size() > 1) {
						returnStr += stringArray[j]+ "...";
					} else {
						returnStr += stringArray[j];
					}
					return returnStr;
				}
			}
		}
		if (StringUtilBase.stringIsEmpty(returnStr)) {
			returnStr = "";
		}
		return returnStr;
	}
	
	
	/**
	 * One instance is created per row, but all share the outer view's fields; the row is told
	 * apart only by the clicked view's id.
	 */
	class MyViewOnclicklistener implements OnClickListener {
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
				
			case R.id.foodTimeLayout:
			case R.id.workTypeLayout:
			case R.id.sportStrengthLayout:
				MyDialog dialog = new MyDialog(mActivity);
				dialog.setIcon(R.drawable.dialog_title_icon);
				
				int titleResId = 0;
				
				// Pre-selects the option whose text equals the row's current text; empty text
				// resets to 0, while non-empty text with no match leaves the previous index as it
				// was.
				if(rid==R.id.foodTimeLayout){
					titleResId = R.string.register_select_foodTime_title;
					String foodTimeValue = foodTimeValueTextView.getText().toString().trim();
					if(!StringUtilBase.stringIsEmpty(foodTimeValue)){				
						for(int i=0;i<foodTimeArray.length;i++){
							if(foodTimeArray[i].equals(foodTimeValue)){
								currentSelectFoodTime = i;
								break;
							}
						}
					}else currentSelectFoodTime = 0;
				}
				else if(rid==R.id.workTypeLayout){
					titleResId = R.string.register_select_workType_title;
					String workTypeValue = workTypeValueTextView.getText().toString().trim();
					if(!StringUtilBase.stringIsEmpty(workTypeValue)){				
						for(int i=0;i<workTypeArray.length;i++){
							if(workTypeArray[i].equals(workTypeValue)){
								currentSelectWorkType = i;
								break;
							}
						}
					}else currentSelectWorkType = 0;
				}
				else if(rid==R.id.sportStrengthLayout){
					titleResId = R.string.register_select_sportTime_title;
					String sportStrengthValue = sportStrengthValueTextView.getText().toString().trim();
					if(!StringUtilBase.stringIsEmpty(sportStrengthValue)){				
						for(int i=0;i<sportStrengthArray.length;i++){
							if(sportStrengthArray[i].equals(sportStrengthValue)){
								currentSelectSportStrength = i;
								break;
							}
						}
					}else currentSelectSportStrength = 0;
				}

				dialog.setTitle(titleResId);				
				if(rid==R.id.foodTimeLayout){
					// The radio callback only records the index; nothing is shown until OK copies
					// the array entry into the TextView.
					dialog.setSingleChoiceItems(foodTimeArray, currentSelectFoodTime,  new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							currentSelectFoodTime = which;
						}
					});					
				}
				else if(rid==R.id.workTypeLayout){
					dialog.setSingleChoiceItems(workTypeArray, currentSelectWorkType,  new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							currentSelectWorkType = which;
						}
					});					
				}
				else if(rid==R.id.sportStrengthLayout){
					dialog.setSingleChoiceItems(sportStrengthArray, currentSelectSportStrength,  new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							currentSelectSportStrength = which;
						}
					});					
				}

				dialog.setNegativeButton(R.string.cancel,new View.OnClickListener() {
					public void onClick(View arg0) {

					}
				});

				if(rid==R.id.foodTimeLayout){
					// The OK label comes from a different R class than the other resources here.
					dialog.setPositiveButton(com.selritia.device.R.string.ok,new View.OnClickListener() {
						public void onClick(View arg0) {
							String food = foodTimeArray[currentSelectFoodTime];
							foodTimeValueTextView.setText(food);
						}
					});
				}
				else if(rid==R.id.workTypeLayout){
					dialog.setPositiveButton(com.selritia.device.R.string.ok,new View.OnClickListener() {
						public void onClick(View arg0) {
							String work = workTypeArray[currentSelectWorkType];
							workTypeValueTextView.setText(work);
						}
					});
				}
				else if(rid==R.id.sportStrengthLayout){
					dialog.setPositiveButton(com.selritia.device.R.string.ok,new View.OnClickListener() {
						public void onClick(View arg0) {
							String work = sportStrengthArray[currentSelectSportStrength];
							sportStrengthValueTextView.setText(work);
						}
					});
				}
				dialog.create(null).show();			
				break;
				
			case R.id.smokeRateLayout:
			case R.id.smokeYearLayout:
			case R.id.drinkRateLayout:
			case R.id.sportRateLayout:
			case R.id.sportTimeLayout:
				// Unit strings are reloaded on every tap; the OK handler appends them to the
				// number, and the parsing below strips them off again by fixed length.
				smokeUnit = getResources().getString(R.string.unit_somke);
				year = getResources().getString(R.string.unit_year);
				drinkUnit = getResources().getString(R.string.unit_drink);
				sportRateUnit = getResources().getString(R.string.unit_sportRate);
				sportTimeUnit = getResources().getString(R.string.unit_sportTime);
				
				MyDialog myDialog = new MyDialog(mActivity);
				myDialog.setIcon(R.drawable.dialog_title_icon);
				
				int resTitle =0;
				

				if(rid==R.id.smokeRateLayout){
					resTitle = R.string.register_input_smoke_rate;
					int smokeRateValue =1;
					String smokeRate = smokeRateValueTextView.getText().toString().trim();
					// An empty row defaults to 10, giving picker position 9 in the 1..100 range.
					if(smokeRate.equals("")){
						smokeRate = "10"+smokeUnit;
					}
					if(smokeRate.length()>0){
						// Drops the last three characters, so it only recovers the number if the
						// smoke unit is exactly three characters long; changing that string
						// resource's length breaks this parse.
						smokeRateValue = UtilityBase.parseInt(smokeRate.substring(0,smokeRate.length()-3));
					}
					// The first argument is the wheel position, which is the value minus the
					// lowest value, matching the OK handler's getCurrentItem()+1.
					myDialog.setSimpleSelectPicker(smokeRateValue-1,1,100,"");
				}
				else if(rid==R.id.smokeYearLayout){
					resTitle = R.string.register_input_smoke_year;
					int smokeYearValue =1;
					String smokeYear = smokeYearValueTextView.getText().toString().trim();
					if(smokeYear.equals("")){
						smokeYear = "10"+year;
					}
					if(smokeYear.length()>0){
						// The year unit is stripped as a single trailing character.
						smokeYearValue = UtilityBase.parseInt(smokeYear.substring(0,smokeYear.length()-1));
					}
					myDialog.setSimpleSelectPicker(smokeYearValue-1,1,100,"");
				}
				else if(rid==R.id.drinkRateLayout){
					resTitle = R.string.register_input_drink_rate;
					int drinkRateValue =50;
					String drinkRate = drinkRateValueTextView.getText().toString().trim();
					if(drinkRate.equals("")){
						// Drinking uses a 50..500 range, so the default of 200 maps to wheel
						// position 150 (200-50), and OK adds 50 back to the position.
						drinkRate = "200"+drinkUnit;
					}
					if(drinkRate.length()>0){
						// Strips four trailing characters, the length the drink unit must have for
						// this to parse.
						drinkRateValue = UtilityBase.parseInt(drinkRate.substring(0,drinkRate.length()-4));
					}
					myDialog.setSimpleSelectPicker(drinkRateValue-50,50,500,"");
				}
				else if(rid==R.id.sportRateLayout){
					resTitle = R.string.register_input_sport_rate;
					int sportRateValue =1;
					String sportRate= sportRateValueTextView.getText().toString().trim();
					if(sportRate.equals("")){
						sportRate = "5"+sportRateUnit;
					}
					if(sportRate.length()>0){
						// Same three-character strip as the smoking rate, over a 1..50 range with
						// a default of 5 (position 4).
						sportRateValue = UtilityBase.parseInt(sportRate.substring(0,sportRate.length()-3));
					}
					myDialog.setSimpleSelectPicker(sportRateValue-1,1,50,"");
				}
				else if(rid==R.id.sportTimeLayout){
					resTitle = R.string.register_input_sport_time;
					int sportTimeValue =1;
					String sportTime= sportTimeValueTextView.getText().toString().trim();
					if(sportTime.equals("")){
						sportTime = "5"+sportTimeUnit;
					}
					if(sportTime.length()>0){
						// Four-character strip for the exercise time unit, also 1..50 with a
						// default of 5.
						sportTimeValue = UtilityBase.parseInt(sportTime.substring(0,sportTime.length()-4));
					}
					myDialog.setSimpleSelectPicker(sportTimeValue-1,1,50,"");
				}
				
				myDialog.setTitle(resTitle);
				myDialog.setNegativeButton(R.string.cancel,new View.OnClickListener() {
					public void onClick(View v) {

					}
				});
				// One OK handler serves all five number rows; it reuses the captured rid to choose
				// which TextView to fill and which offset to add.
				myDialog.setPositiveButton(com.selritia.device.R.string.ok,new View.OnClickListener() {
					public void onClick(View v) {
						// The wheel is looked up under the view passed to the click, not through
						// myDialog.
						WheelView wv_content = (WheelView)v.findViewById(R.id.simpleSelectPicker);
						if(rid==R.id.smokeRateLayout){
							smokeRateValueTextView.setText(wv_content.getCurrentItem()+1+smokeUnit);
						}
						else if(rid==R.id.smokeYearLayout){
							smokeYearValueTextView.setText(wv_content.getCurrentItem()+1+year);
						}
						else if(rid==R.id.drinkRateLayout){
							drinkRateValueTextView.setText(wv_content.getCurrentItem()+50+drinkUnit);
						}
						else if(rid==R.id.sportRateLayout){
							sportRateValueTextView.setText(wv_content.getCurrentItem()+1+sportRateUnit);
						}
						else if(rid==R.id.sportTimeLayout){
							sportTimeValueTextView.setText(wv_content.getCurrentItem()+1+sportTimeUnit);
						}
						
					}
				});
				myDialog.create(null).show();
				break;
				
			case R.id.drinkTypeLayout:
				// The shared static list is replaced with an empty one before the dialog opens, so
				// an earlier dialog's picks do not carry into this one.
				HistoryView.tmpIndex = new ArrayList<Integer>();
				MyDialog diseaseDialog = new MyDialog(mActivity);
				diseaseDialog.setIcon(R.drawable.dialog_title_icon);

				// The grid starts from the stored drinkTypeIndex, while OK reads from
				// HistoryView.tmpIndex instead.
				RecordGridAdapter adaptet = new RecordGridAdapter(mActivity, drinkTypeArray, drinkTypeIndex);
				diseaseDialog
						.setTitle(R.string.register_select_drinkType_title)
						.setGridView(adaptet, null, 3, 4, 7)
						.setNegativeButton(R.string.cancel, new View.OnClickListener() {
							public void onClick(View arg0) {
							}
						})
						.setPositiveButton(com.selritia.device.R.string.ok,	new View.OnClickListener() {
							public void onClick(View arg0) {
								// OK takes over the static list object itself rather than a copy,
								// so drinkTypeIndex and HistoryView.tmpIndex point to the same
								// list until the next open replaces the static one. The label
								// shows the first valid pick, followed by "..." when more than one
								// index was picked.
								drinkTypeIndex = HistoryView.tmpIndex;
								drinkTypeValueTextView.setText(refreshDisease(drinkTypeArray,
										HistoryView.tmpIndex));

							}
						});

				diseaseDialog.create(null).show();

				break;			
			}
		}
	}
}
