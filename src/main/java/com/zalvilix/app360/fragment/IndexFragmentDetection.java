/*
 * A home-screen fragment that routes taps on measurement and record tiles to their activities and
 * keeps a Bluetooth idle-disconnect timer. Each resume stops BLE scanning, clears the discover
 * listener and schedules a one-shot disconnect of all devices 20 seconds later. Tapping any of the
 * four measurement tiles cancels that pending disconnect before it starts the measuring screen,
 * while the other tiles leave it running. The layout is inflated in onCreateView, and the click
 * listeners are bound in onActivityCreated through init.
 */
package com.zalvilix.app360.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilix.app360.AccountActivity;
import com.zalvilix.app360.AikeBloodActivity;
import com.zalvilix.app360.DietActivity;
import com.zalvilix.app360.MainMedicineManageActivity;
import com.zalvilix.app360.MainPedoMeterActivity;
import com.zalvilix.app360.MainReminderActivity;
import com.zalvilix.app360.MoodRecordActivity;
import com.zalvilix.app360.RecordXueZhiActivity;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.bloodglucose.activity.BloodGlucoseActivity;
import com.zalvilix.bloodglucosehistorydata.BloodGlucoseDataListActivity;
import com.zalvilix.bloodpressure.activity.BloodPressureActivity;
import com.zalvilix.bloodpressure.history.BloodPressureHistoryListActivity;
import com.zalvilix.lib.core.AsyncRequest;
import com.evnemex.comm.mylibrary.BleDeviceManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页检测Fragment
 */

public class IndexFragmentDetection extends Fragment implements AsyncRequest,
		View.OnClickListener, TopBar.OnTopbarRightTextViewListener {
	private String TAG = "INDEX_FRAGMENT";
	private LayoutInflater inflater;

	/**
	 * Sent as the "flag" extra to AikeBloodActivity; the value is 2.
	 */
	private static final int FLAG_XUETONG = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void RequestComplete(Object request, Object result) {
	}

	@Override
	public void RequestError(Object request, int errorCode, String msg) {
	}
	//定时断开连接timer
	Timer mDisConnectTimer = null;
	@Override
	public void onStart() {
		super.onStart();
		Log.i("Index", "on start");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("Index", "on resume");
		//停止搜索
		BleDeviceManager.get(null).disableBleScan();
		// The discover listener is cleared right after scanning is disabled, so any scan results
		// still arriving have no listener here to reach.
		BleDeviceManager.get(null).setDiscoverListener(null);
		//关闭定时器
		if (mDisConnectTimer != null) {
			mDisConnectTimer.cancel();
			mDisConnectTimer.purge();
			mDisConnectTimer = null;
		}
		// A cancelled Timer cannot schedule new tasks, so each resume builds a fresh one.
		// Cancelling the old one first keeps repeated resumes from stacking several pending
		// disconnects.
		mDisConnectTimer = new Timer();
		// The task runs once, on the Timer's own background thread, 20 * 1000 = 20000 ms after
		// resume. It runs unless stopDisconnectTimer or another onResume cancels the timer first.
		mDisConnectTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.i("index main", "定时器启动:断开连接");
				//断开连接
				BleDeviceManager.get(null).disconnectAllDevices();
			}
		}, 20 * 1000);
	}
	/**
	 * Does the same cancel, purge and null steps as onResume, and does nothing when no timer
	 * exists. The measurement tiles call it so the scheduled disconnect cannot fire while their
	 * screen is running.
	 */
	private void stopDisconnectTimer(){
		if (mDisConnectTimer != null) {
			mDisConnectTimer.cancel();
			mDisConnectTimer.purge();
			mDisConnectTimer = null;
		}
	}
	/**
	 * The views, the TopBar included, are looked up through the host activity. This only works
	 * once the activity's hierarchy holds this fragment's layout, which is why it is called from
	 * onActivityCreated. A missing id would make findViewById return null and throw on
	 * setOnClickListener.
	 */
	private void init() {
		TopBar mTopbar = (TopBar) getActivity().findViewById(R.id.TopBar);
		mTopbar.setTopbarTitle("智能检测");
		mTopbar.setRightTextView("提醒");
		mTopbar.setOnTopbarRightTextViewListener(this);

		// 血糖
		getActivity().findViewById(R.id.index_fragment_detection_glu_layout)
				.setOnClickListener(this);
		// 血压
		getActivity().findViewById(R.id.index_fragment_detection_bp_layout)
				.setOnClickListener(this);
		// 酸酮
		getActivity().findViewById(R.id.index_fragment_detection_kb_layout)
				.setOnClickListener(this);
		// 血脂
		getActivity().findViewById(R.id.index_fragment_detection_tc_layout)
				.setOnClickListener(this);
		// 计步
		getActivity().findViewById(R.id.animation_relayout_sport)
				.setOnClickListener(this);
		// 饮食
		getActivity().findViewById(R.id.animation_relayout_eat)
				.setOnClickListener(this);
		// 用药
		getActivity().findViewById(R.id.animation_relayout_drug)
				.setOnClickListener(this);
		getActivity().findViewById(R.id.animation_relayout_heart)
				.setOnClickListener(this);
		getActivity().findViewById(R.id.animation_relayout_glu_data)
				.setOnClickListener(this);
		getActivity().findViewById(R.id.animation_relayout_shuju)
				.setOnClickListener(this);
	}

	@Override
	public void onTopbarRightTextViewSelected() {
		Intent intent = new Intent(getActivity(), MainReminderActivity.class);
		startActivity(intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.index_fragment_detection, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		init();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Each bound id launches exactly one activity. Only the four measurement cases touch the
		// disconnect timer.
		switch (v.getId()) {
		// 血糖检测
		case R.id.index_fragment_detection_glu_layout:
			stopDisconnectTimer();
			intent = new Intent(getActivity(), BloodGlucoseActivity.class);
			startActivity(intent);

			break;
		// 血压测量
		case R.id.index_fragment_detection_bp_layout:
			stopDisconnectTimer();
			intent = new Intent(getActivity(), BloodPressureActivity.class);
			startActivity(intent);
			break;
		// 酸酮测量
		case R.id.index_fragment_detection_kb_layout:
			stopDisconnectTimer();
			intent = new Intent(getActivity(), AikeBloodActivity.class);
			intent.putExtra("flag", FLAG_XUETONG);
			startActivity(intent);
			break;
		// 血脂测量
		case R.id.index_fragment_detection_tc_layout:
			stopDisconnectTimer();
			intent = new Intent(getActivity(), RecordXueZhiActivity.class);
			startActivity(intent);
			break;
		// This case and the ones after it leave the disconnect timer scheduled, so devices may
		// still be disconnected 20 seconds after resume.
		case R.id.animation_relayout_sport:
			intent = new Intent(getActivity(), MainPedoMeterActivity.class);
			startActivity(intent);
			break;
		case R.id.animation_relayout_eat:
			// The diet screen requires a logged-in user. Otherwise the account screen opens with
			// "isBack" set to false.
			if (LoginUtil.checkIsLogin(getActivity())) {
				intent = new Intent(getActivity(), DietActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), AccountActivity.class);
				intent.putExtra("isBack", false);
				startActivity(intent);
			}
			break;
		case R.id.animation_relayout_drug:
			intent = new Intent(getActivity(), MainMedicineManageActivity.class);
			startActivity(intent);
			break;
		case R.id.animation_relayout_heart:
			intent = new Intent(getActivity(), MoodRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.animation_relayout_glu_data:
			intent = new Intent(getActivity(), BloodGlucoseDataListActivity.class);
			startActivity(intent);
			break;
		case R.id.animation_relayout_shuju:
			intent = new Intent(getActivity(), BloodPressureHistoryListActivity.class);
			startActivity(intent);
			break;
		// Views without a matching case are ignored.
		default:
			break;
		}
	}
}
