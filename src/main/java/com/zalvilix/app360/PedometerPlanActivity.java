/*
 * Two-page pedometer plan screen. A ViewPager holds a plan view and a settings view, two bottom
 * buttons switch between them, and selectBottomBtn recolors the buttons to match. sava copies the
 * values shown on both pages into a PedometerPreferences and stores it through PedometerUtil; it
 * runs when the activity pauses and whenever the plan page is selected. The static getBaseConsume
 * and getSportConsume read the stored info and AppConfig values to compute daily calorie figures,
 * which onPageSelected writes back into the plan page's labels. A static reference gives other
 * code access to the current instance.
 */
package com.zalvilix.app360;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.app360.adapter.MainPageAdapter;
import com.zalvilix.app360.data.net.PedometerPreferences;
import com.zalvilix.app360.ui.view.PedometerPlanView;
import com.zalvilix.app360.ui.view.PedometerSettingView;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360.utils.PedometerUtil;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.MenuBarView;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class PedometerPlanActivity extends BaseActivity implements MenuBarView.OnMenuBarListener, TopBar.OnTopbarLeftButtonListener {
	
	/**
	 * Holds the most recently created instance. It is set in onCreate and cleared when that
	 * instance is destroyed.
	 */
	private static PedometerPlanActivity instance;
	public static PedometerPlanActivity getCurrentInstance() {
		return instance;
	}
	private LinearLayout leftLL;
	private LinearLayout rightLL;
	private TextView leftTV;
	private TextView rightTV;
	private ViewPager contentViewPager = null;
	public ViewPager getContentViewPager() {
		return contentViewPager;
	}
	private MenuBarView pedometerMenuBarView = null;
	private PedometerPlanView pedometerPlanView;
	private PedometerSettingView pedometerSettingView;
	private TextView textThisWeight;
	private TextView textBaseConsume;
	private TextView textSportEveryDay;
	/**
	 * Last computed base and sport consumption; refreshed on pause and when the plan page is
	 * selected.
	 */
	private int baseConsume = 0;
	private int dayConsume = 0;
	private PedometerPreferences pedometerPreferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pedometer_plan);

		instance = this;
		
		// 初始化
		this.init();
		
		// Created after init; sava and onPageSelected depend on it being set before they run.
		pedometerPreferences = new PedometerPreferences();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Both figures are computed from the stored info before sava overwrites that info with
		// what the pages currently show.
		baseConsume = getBaseConsume(this);
		dayConsume = getSportConsume(this);
		sava();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The check leaves a newer instance's reference in place when an older instance is
		// destroyed after the newer one was created.
		if (instance == this) {
			instance = null;
		}
	}
	
	/**
	 * Each numeric label ends in a two-character unit such as "kg" or "大卡", which is cut off
	 * before parsing, so "65kg" becomes "65". The method also stores the plan page's label views
	 * in fields, and onPageSelected writes to those fields afterwards.
	 */
	private void sava() {
		TextView textSportType = (TextView)pedometerPlanView.findViewById(R.id.text_sportType_value);
		pedometerPreferences.sportType = textSportType.getText().toString();
		textThisWeight = (TextView)pedometerPlanView.findViewById(R.id.text_thisWeight);
		String strVal = textThisWeight.getText().toString();
		pedometerPreferences.thisWeight = UtilityBase.parseString(strVal.substring(0, strVal.length()-2));
		textSportEveryDay = (TextView)pedometerPlanView.findViewById(R.id.text_sportEveryDay);
		strVal = textSportEveryDay.getText().toString();
		pedometerPreferences.sportEveryDay = UtilityBase.parseString(strVal.substring(0, strVal.length()-2));
		textBaseConsume = (TextView)pedometerPlanView.findViewById(R.id.text_baseConsume);
		strVal = textBaseConsume.getText().toString();
		pedometerPreferences.baseConsume = UtilityBase.parseString(strVal.substring(0, strVal.length()-2));
		TextView textSetBase = (TextView)pedometerPlanView.findViewById(R.id.text_setBase);
		strVal = textSetBase.getText().toString();
		pedometerPreferences.setBase = UtilityBase.parseString(strVal.substring(0, strVal.length()-2));
		
		TextView textSex = (TextView)pedometerSettingView.findViewById(R.id.text_sex_value);
		pedometerPreferences.sex = textSex.getText().toString();
		TextView textBirthday = (TextView)pedometerSettingView.findViewById(R.id.text_birthday_value);
		pedometerPreferences.birthday = textBirthday.getText().toString();
		TextView textWeight = (TextView)pedometerSettingView.findViewById(R.id.text_weight_value);
		strVal = textWeight.getText().toString();
		pedometerPreferences.weight = UtilityBase.parseString(strVal.substring(0, strVal.length()-2));
		// thisWeight, first read from the plan page, is replaced here by the settings page weight,
		// so the stored value follows the settings page.
		pedometerPreferences.thisWeight = pedometerPreferences.weight;
		TextView textHeight = (TextView)pedometerSettingView.findViewById(R.id.text_height_value);
		strVal = textHeight.getText().toString();
		pedometerPreferences.height = UtilityBase.parseString(strVal.substring(0, strVal.length()-2));
		TextView textWalkLength = (TextView)pedometerSettingView.findViewById(R.id.text_walkLength_value);
		strVal = textWalkLength.getText().toString();
		pedometerPreferences.walkLength = UtilityBase.parseString(strVal.substring(0, strVal.length()-2));
		TextView textWorkStrength = (TextView)pedometerSettingView.findViewById(R.id.text_workStrength_value);
		pedometerPreferences.workStrength = textWorkStrength.getText().toString();
		
		PedometerUtil.savePedometerInfo(this, pedometerPreferences);
	}
	
    /**
     * The result is a body formula chosen by sex, multiplied by a work-intensity factor. Age is
     * this year minus config pedometer_year (default 1970). Work levels 0 to 3 map to factors 1.1
     * to 1.4. Any other level leaves the factor at 0 and the result at 0, and so does a sex value
     * other than 0 or 1. Example for sex 0: weight 70, height 175, age 30 and level 0 give (966 +
     * 66 + 875 - 204) * 1.1 = 1873.3, returned as 1873.
     */
    public static int getBaseConsume(Context context) {
		int baseConsume = 0; // 基础消耗
		float workEventFloat = 0; // 工作强度
		
		PedometerPreferences pedometerPreferences = PedometerUtil.getPedometerInfo(context);
		
		int age =  DateUtilBase.getThisYear() - AppConfig.getConfigInt("pedometer_year", 1970); // 年龄
		float weight = Integer.valueOf(pedometerPreferences.weight);
		float height = Integer.valueOf(pedometerPreferences.height);
		
		int workEvent = AppConfig.getConfigInt("pedometer_work", 0); // 工作强度
		if (workEvent == 0) {
			workEventFloat = 1.1f;
		} else if (workEvent == 1) {
			workEventFloat = 1.2f;
		} else if (workEvent == 2) {
			workEventFloat = 1.3f;
		} else if (workEvent == 3) {
			workEventFloat = 1.4f;
		}
		
		int sex = AppConfig.getConfigInt("pedometer_sex", 0); // 性别
		if (sex == 1) {
			// The int cast drops the fractional part instead of rounding.
			baseConsume = (int)((9.6 * weight + 655 + 1.9 * height - 4.7 * age) * workEventFloat);
		} else if (sex == 0) {
			baseConsume = (int)((13.8 * weight + 66 + 5.0f * height - 6.8 * age) * workEventFloat);
		}
		
		return baseConsume;
	}
	
	/**
	 * With sport type 1 the result is the configured daily plan (default 500). Otherwise it
	 * depends on sex and an age band. Weight is both a divisor and a factor, so it cancels out
	 * apart from rounding, and each band in effect yields a fixed figure.
	 */
	public static int getSportConsume(Context context) {
		int sportConsume = 0; // 运动消耗
		
		int sportType = AppConfig.getConfigInt("pedometer_sportType", 0);
		if (sportType == 1) {
			sportConsume = AppConfig.getConfigInt("pedometer_todayPlan", 500);
		} else {
			PedometerPreferences pedometerPreferences = PedometerUtil.getPedometerInfo(context);
				
			int age =  DateUtilBase.getThisYear() - AppConfig.getConfigInt("pedometer_year", 1970); // 年龄
			int weight = Integer.valueOf(pedometerPreferences.weight);
				
			int sex = AppConfig.getConfigInt("pedometer_sex", 0); // 性别
			if (sex == 1) {
				// Example: weight 60 and age 25 give 300 / 60 / 3.28 * 60 * 72 * 0.03 = 197.56,
				// returned as 197.
				if (age < 30) {
					sportConsume = (int) (300f / weight / 3.28 * 60 * 72 * (weight / 1000f * 0.5));
				} else if (age >= 30 && age < 42) {
					sportConsume = (int) (200f / weight / 3.28 * 60 * 72 * (weight / 1000f * 0.5));
				} else if (age >= 42) {
					sportConsume = (int) (100f / weight / 3.28 * 60 * 72 * (weight / 1000f * 0.5));
				}
			} else if (sex == 0) {
				if (age < 35) {
					// Example: 400 / 3.84 * 60 * 80 * 0.0005 comes to about 250 for any weight
					// under age 35. The two older bands both use 230, which gives 143.75, returned
					// as 143.
					sportConsume = (int) (400f / weight / 3.84 * 60 * 80 * (weight / 1000f * 0.5));
				} else if (age >= 35 && age < 49) {
					sportConsume = (int) (230f / weight / 3.84 * 60 * 80 * (weight / 1000f * 0.5));
				} else if (age >= 49) {
					sportConsume = (int) (230f / weight / 3.84 * 60 * 80 * (weight / 1000f * 0.5));
				}
			}
		}
		
		return sportConsume;
	}
	
	/**
	 * Page 0 is the plan view and page 1 is the settings view; the bottom buttons and
	 * selectBottomBtn use the same indexes.
	 */
	private void init() {
		TopBar topbar = (TopBar) this.findViewById(R.id.pedometerPlanTopBar);
		topbar.setTopbarTitle(R.string.pedometer_plan_title);
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);
		
		leftLL = (LinearLayout) this.findViewById(R.id.pedometerLeftBottomBtn);
		rightLL = (LinearLayout) this.findViewById(R.id.pedometerRightBottomBtn);
		leftLL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectBottomBtn(0);
				contentViewPager.setCurrentItem(0);
			}
		});
		rightLL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectBottomBtn(1);
				contentViewPager.setCurrentItem(1);
			}
		});
		
		leftTV = (TextView) this.findViewById(R.id.pedometerLeftBottomTV);
		rightTV = (TextView) this.findViewById(R.id.pedometerRightBottomTV);
		
		contentViewPager = (ViewPager) this.findViewById(R.id.homeViewPagerContent);
		pedometerPlanView = new PedometerPlanView(this);
		pedometerSettingView = new PedometerSettingView(this);
		ArrayList<View> views = new ArrayList<View>();
		views.add(pedometerPlanView);
		views.add(pedometerSettingView);
		contentViewPager.setAdapter(new MainPageAdapter(views));
		contentViewPager.setOnPageChangeListener(new MyPageChangeListener());
				
		// Start with the left button highlighted so it matches the pager's first page.
		this.selectBottomBtn(0);
	}
	
	/**
	 * Index 0 highlights the left button; every other index highlights the right one.
	 */
	private void selectBottomBtn(int btnIndex) {
		if (btnIndex == 0) {
			leftLL.setBackground(this.getResources().getDrawable(R.drawable.shape_round_button_pedometer_plan));
			rightLL.setBackground(this.getResources().getDrawable(R.drawable.shape_round_button_pedometer_plan_whrite));
			leftTV.setTextColor(Color.parseColor("#FFFFFF"));
			rightTV.setTextColor(Color.parseColor("#E8563E"));
		} else {
			leftLL.setBackground(this.getResources().getDrawable(R.drawable.shape_round_button_pedometer_plan_whrite));
			rightLL.setBackground(this.getResources().getDrawable(R.drawable.shape_round_button_pedometer_plan));
			leftTV.setTextColor(Color.parseColor("#E8563E"));
			rightTV.setTextColor(Color.parseColor("#FFFFFF"));
		}
	}
	
	//get menuIndex
	public int getMenuIndexSelected() {
		return contentViewPager.getCurrentItem();
	}
	
	@Override
	public void onMenuBarItemSelected(int menuIndex) {
		// Switches only when the requested page differs from the current one.
		if (menuIndex != getMenuIndexSelected()) {
			contentViewPager.setCurrentItem(menuIndex);
		}
	}
	
	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {
		}
		
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		/**
		 * Returning to the plan page first saves both pages, which also fills the label fields
		 * used below, and then recomputes and shows the figures. Daily sport consumption is
		 * written only for sport type 0; for any other type the label keeps its text.
		 */
		public void onPageSelected(int position) {
			if (position == 0) {
				sava();
				
				baseConsume = getBaseConsume(PedometerPlanActivity.this);
				dayConsume = getSportConsume(PedometerPlanActivity.this);
				
				textThisWeight.setText(pedometerPreferences.weight + "kg");
				textBaseConsume.setText(baseConsume + "大卡");
				
				int sportType = AppConfig.getConfigInt("pedometer_sportType", 0);
				if (sportType == 0) {
					textSportEveryDay.setText(dayConsume + "大卡");
				}
				
			}
			selectBottomBtn(position);
		}
	}
}
