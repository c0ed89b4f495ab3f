package com.zalvilix.app360;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.bloodglucosehistorydata.PublicTools;
import com.zalvilix.bloodpressure.history.BloodPressurePublicDataTools;
import com.zalvilix.lib.application.BaseActivity;
import com.zendelor.module.HealthDataModule;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import enuo.device.model.BloodPressure;
import enuo.device.model.Glucose;

/**
 * 健康报告：最近一周(7天)或一个月(30天)本机保存的血糖、血压测量的汇总
 */
public class HeathReportActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener {
	/** 周报告天数 */
	private final int REPORT_DAYS_WEEK = 7;
	/** 月报告天数 */
	private final int REPORT_DAYS_MONTH = 30;

	private TextView periodTextView;
	private TextView glucoseCountTextView;
	private TextView glucoseValueTextView;
	private TextView glucoseResultTextView;
	private TextView pressureCountTextView;
	private TextView pressureValueTextView;
	private TextView pressureResultTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.heath_report_activity);

		TopBar topbar = (TopBar) findViewById(R.id.heathReportTopBar);
		topbar.setTopbarTitle(R.string.heath_report_title);
		topbar.setLeftButton(R.drawable.back_selector);
		topbar.setOnTopbarLeftButtonListener(this);

		periodTextView = (TextView) findViewById(R.id.heath_report_period);
		glucoseCountTextView = (TextView) findViewById(R.id.heath_report_glucose_count);
		glucoseValueTextView = (TextView) findViewById(R.id.heath_report_glucose_value);
		glucoseResultTextView = (TextView) findViewById(R.id.heath_report_glucose_result);
		pressureCountTextView = (TextView) findViewById(R.id.heath_report_pressure_count);
		pressureValueTextView = (TextView) findViewById(R.id.heath_report_pressure_value);
		pressureResultTextView = (TextView) findViewById(R.id.heath_report_pressure_result);

		RadioGroup periodGroup = (RadioGroup) findViewById(R.id.heath_report_period_group);
		periodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showReport(checkedId == R.id.heath_report_month_radio ? REPORT_DAYS_MONTH : REPORT_DAYS_WEEK);
			}
		});
		// 默认显示周报告（check会触发上面的监听）
		periodGroup.check(R.id.heath_report_week_radio);
	}

	/**
	 * 显示最近days天(含今天)的报告
	 */
	private void showReport(int days) {
		long startTS = PublicTools.getSpecficDateFirstTS(PublicTools.getDayTimeBeforeDay(days - 1));
		long endTS = PublicTools.getSpecficDateLastTS(new Date(PublicTools.getCurrentTS()));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		periodTextView.setText(getString(R.string.heath_report_period, format.format(new Date(startTS)),
				format.format(new Date(endTS))));

		String uid = LoginUtil.getLoginUid(this);
		HealthDataModule healthDataModule = HealthDataModule.getInstance(this);
		showGlucose(healthDataModule.queryGlucoseData(uid, startTS, endTS));
		showPressure(healthDataModule.queryPressureData(uid, startTS, endTS));
	}

	private void showGlucose(List<Glucose> list) {
		int count = list == null ? 0 : list.size();
		glucoseCountTextView.setText(getString(R.string.heath_report_count, count));
		if (count == 0) {
			glucoseValueTextView.setVisibility(View.GONE);
			glucoseResultTextView.setText(R.string.heath_report_no_data);
			return;
		}
		double sum = 0;
		double max = -Double.MAX_VALUE;
		double min = Double.MAX_VALUE;
		int high = 0;
		int normal = 0;
		int low = 0;
		for (Glucose glucose : list) {
			double value = glucose.getValue() == null ? 0 : glucose.getValue();
			int state = glucose.getState() == null ? 0 : glucose.getState();
			sum += value;
			max = Math.max(max, value);
			min = Math.min(min, value);
			// -1偏低，0正常，1偏高，时段未知的不计入
			switch (PublicTools.getBloodGlucoseResultState(state, value)) {
			case -1:
				low++;
				break;
			case 0:
				normal++;
				break;
			case 1:
				high++;
				break;
			default:
				break;
			}
		}
		glucoseValueTextView.setVisibility(View.VISIBLE);
		glucoseValueTextView.setText(getString(R.string.heath_report_glucose_value,
				String.format(Locale.CHINA, "%.1f", sum / count), String.format(Locale.CHINA, "%.1f", max),
				String.format(Locale.CHINA, "%.1f", min)));
		glucoseResultTextView.setText(getString(R.string.heath_report_result, high, normal, low));
	}

	private void showPressure(List<BloodPressure> list) {
		int count = list == null ? 0 : list.size();
		pressureCountTextView.setText(getString(R.string.heath_report_count, count));
		if (count == 0) {
			pressureValueTextView.setVisibility(View.GONE);
			pressureResultTextView.setText(R.string.heath_report_no_data);
			return;
		}
		int sumHigh = 0;
		int sumLow = 0;
		int sumHeart = 0;
		int heartCount = 0;
		int high = 0;
		int normal = 0;
		int low = 0;
		for (BloodPressure bp : list) {
			int pressureHigh = bp.getBloodPressureHigh() == null ? 0 : bp.getBloodPressureHigh();
			int pressureLow = bp.getBloodPressureLow() == null ? 0 : bp.getBloodPressureLow();
			sumHigh += pressureHigh;
			sumLow += pressureLow;
			if (bp.getHeartRate() != null && bp.getHeartRate() > 0) {
				sumHeart += bp.getHeartRate();
				heartCount++;
			}
			// 状态：1偏低 2理想 3正常 4注意 5就医 6危险
			int state = BloodPressurePublicDataTools.getBloodPressureState(pressureHigh, pressureLow);
			if (state == 1) {
				low++;
			} else if (state == 2 || state == 3) {
				normal++;
			} else {
				high++;
			}
		}
		pressureValueTextView.setVisibility(View.VISIBLE);
		pressureValueTextView.setText(getString(R.string.heath_report_pressure_value, Math.round((float) sumHigh / count),
				Math.round((float) sumLow / count), heartCount == 0 ? 0 : Math.round((float) sumHeart / heartCount)));
		pressureResultTextView.setText(getString(R.string.heath_report_result, high, normal, low));
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
}
