/*
 * Lists the blood report periods the user can open, either recent weeks or recent months, counted
 * back from the stored first-use time "appFirstTime". init sets up the top bar and the period
 * button, selects the week tab and calls showList. Choosing an entry in the period dialog sets
 * reportType through setReportTabSelected and calls showList again. showList works out how many
 * periods to list and builds one BloodReport per period with its start, end and type. It hands
 * that list to a new BloodReportAdapter, or shows the no-data view when the count is zero.
 */
package com.zalvilix.app360;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalvilix.app360.adapter.BloodReportAdapter;
import com.zalvilix.app360.data.net.BloodReport;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.widget.BounceListView;
import com.zalvilix.lib.widget.CustomTopBar;
import com.zalvilix.lib.widget.MyDialog;

import java.util.ArrayList;

public class BloodReportActivity extends BaseActivity implements CustomTopBar.OnTopbarLeftButtonListener {
	
	private BounceListView listView;
	
	private Button reportTimeButton;
	
	private BloodReportAdapter bloodReportAdapter;
	
	/**
	 * Holds REPORT_TAB_WEEK_SELECTED or REPORT_TAB_MONTH_SELECTED. showList branches on it, so
	 * setReportTabSelected has to run before each showList call.
	 */
	private int reportType;
	
	private LinearLayout reportNoDataButton;
	
	/**
	 * These values equal the period dialog's item index plus one, so the dialog items must stay in
	 * week, month order.
	 */
	public static final int REPORT_TAB_WEEK_SELECTED             	= 1;
	public static final int REPORT_TAB_MONTH_SELECTED               = 2;
	
	//最短有记录时间
	final int MIN_MONTH = 3;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blood_report_activity);
		init();
	}

	public void init() {
		CustomTopBar topbar = (CustomTopBar)findViewById(R.id.bloodReportTopBar);
		topbar.setTopbarBackground(R.drawable.topbar_bk);
		topbar.setTopbarTitle(R.string.report_title);
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);
		
		listView = (BounceListView)findViewById(R.id.blood_report_listview);
		reportTimeButton = (Button)findViewById(R.id.blood_report_time_button);
		reportTimeButton.setOnClickListener(new MyViewOnclicklistener());
		reportNoDataButton = (LinearLayout)findViewById(R.id.blood_report_notdata);
		
		//默认给week_tab
		setReportTabSelected(REPORT_TAB_WEEK_SELECTED);
				
		// This must come after the tab selection. With neither tab value in reportType, showList
		// would skip both branches and set an adapter over an empty list.
		showList();
		
	}

	private void showList() {
		ArrayList<BloodReport> arrayList = new ArrayList<BloodReport>();
		long firstTime = AppConfig.getConfigLong("appFirstTime", 0);
		int ld = 0;
		if(reportType == REPORT_TAB_WEEK_SELECTED){
			// More than 7776000000 ms (90 days) since first use caps the list at 12 weeks.
			// Otherwise the count is the week-of-year difference; for example, first use in week
			// 10 and now week 13 gives 3.
			if(DateUtilBase.getNowTimeInMillis() - firstTime > 7776000000L){
				ld = 12;
			}else if(DateUtilBase.getWeekOfYear(DateUtilBase.getNowTimeInMillis()) < DateUtilBase.getWeekOfYear(firstTime)){
				// This branch handles week numbers that wrapped past the year end; for example,
				// first use in week 50 and now week 2 gives (52 - 50) + 2 = 4.
				ld = (52 - DateUtilBase.getWeekOfYear(firstTime)) + DateUtilBase.getWeekOfYear(DateUtilBase.getNowTimeInMillis());
			}else{
				ld = DateUtilBase.getWeekOfYear(DateUtilBase.getNowTimeInMillis()) - DateUtilBase.getWeekOfYear(firstTime);
			}
			// Zero means first use and now share a week number. Returning here leaves the previous
			// adapter on the hidden list.
			if(ld == 0){
				reportNoDataButton.setVisibility(LinearLayout.VISIBLE);
				listView.setVisibility(LinearLayout.GONE);
				return;
			}else{
				reportNoDataButton.setVisibility(LinearLayout.GONE);
				listView.setVisibility(LinearLayout.VISIBLE);
				//从上一周起逐周添入起止时间数据
				long endTime = DateUtilBase.getThisWeekOfSunday() - 604800000L;
				long startTime =  DateUtilBase.getThisWeekOfMonday() - 604800000L;
				
				for (int i = 0; i < ld; i++){
					BloodReport br = new BloodReport();
					br.reportStartTime = startTime;
					br.reportEndTime = endTime;
					br.reportType = reportType;
					arrayList.add(br);
					startTime -= 604800000L;
					endTime -= 604800000L;
				}
			}
		}else if(reportType == REPORT_TAB_MONTH_SELECTED){
			// At 90 days or more the list holds 3 months. Otherwise it is the month difference,
			// with a change of year adding 12; for example, first use in month 11 and now month 1
			// gives 1 + (12 - 11) = 2.
			if((DateUtilBase.getNowTimeInMillis() - firstTime) >= 7776000000L){
				ld = 3;
			}else if(DateUtilBase.longTimeToYear(DateUtilBase.getNowTimeInMillis()) != DateUtilBase.longTimeToYear(firstTime)){
				ld = (DateUtilBase.longTimeToMonth(DateUtilBase.getNowTimeInMillis()) +  ( 12 - DateUtilBase.longTimeToMonth(firstTime)));
			}else{
				ld = DateUtilBase.longTimeToMonth(DateUtilBase.getNowTimeInMillis()) - DateUtilBase.longTimeToMonth(firstTime);
			}
			
			if(ld == 0){//过去的一个月期间没有测量
				reportNoDataButton.setVisibility(LinearLayout.VISIBLE);
				listView.setVisibility(LinearLayout.GONE);
				return;
			}else{
				reportNoDataButton.setVisibility(LinearLayout.GONE);
				listView.setVisibility(LinearLayout.VISIBLE);
				//再按月份逐月添入起止时间数据
				long startTime = 0;
				long endTime = 0;
				for (int i = 0; i < ld; i++){
					BloodReport br = new BloodReport();
					// Offsets 1 to ld are passed to the date helpers, so offset 0 is never
					// requested.
					startTime = DateUtilBase.getLongOfFirstDayOfMonth(i + 1);
					endTime = DateUtilBase.getLongOfLatestDayOfMonth(i + 1);
					br.reportStartTime = startTime;
					br.reportEndTime = endTime;
					br.reportType = reportType;
					arrayList.add(br);
				}
			}
		}
		
		// Each call builds a new adapter, which replaces whatever the list showed for the other
		// tab.
		bloodReportAdapter = new BloodReportAdapter(this,arrayList);
		listView.setAdapter(bloodReportAdapter);
	}
	
	/**
	 * 弹出周期选择弹出框
	 */
	private void showTypeDialog(){
		String[] pregnantItem = {getResources().getString(R.string.report_of_week),getResources().getString(R.string.report_of_month)};
		new MyDialog(this).setSimpleItems(pregnantItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 maps to REPORT_TAB_WEEK_SELECTED and item 1 to REPORT_TAB_MONTH_SELECTED.
				setReportTabSelected(which + 1);
				showList();
			}
		}).create(null).show();
	}

	/**
	 * 设置选择状态
	 * @param tabType
	 */
	private void setReportTabSelected(int tabType) {
		reportType = tabType;
		switch (tabType) {
		case REPORT_TAB_WEEK_SELECTED:
			reportTimeButton.setText(getResources().getString(R.string.report_of_week));
			break;
		case REPORT_TAB_MONTH_SELECTED:
			reportTimeButton.setText(getResources().getString(R.string.report_of_month));
			break;
		}
		
	}

	class MyViewOnclicklistener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			int rid = view.getId();
			switch (rid) {
			case R.id.blood_report_time_button:
				showTypeDialog();
				break;
			}
		}
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		// The top bar's back button and the system back key both finish with the same slide
		// animation.
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}


}
