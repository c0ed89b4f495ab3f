/*
 * Wraps the Android telephony service behind a lazily created shared instance, exposing SIM
 * readiness and pass-through getters for call, cell, device, network, SIM and data state. The
 * constructor stores the TelephonyManager and the multi-SIM manager in static fields, so all
 * instances read the same managers and the most recent construction decides them. canSim uses the
 * multi-SIM manager when UtilityBase.isEnuoCT() is true and the standard one otherwise, while
 * every other getter uses the standard manager.
 */
package com.zalvilix.lib.utils;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.MSimTelephonyManager;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

public class SimUtil {
	private static final String TAG = "SimUtil";
	private static SimUtil simUtil = null;
	private static TelephonyManager telMgr = null;

	private static MSimTelephonyManager localTelephonyManagerCT = null;

	/**
	 * Created on the first call with that call's context; later calls ignore their argument and
	 * return the stored instance.
	 */
	public static SimUtil getInstance(Context paramContext) {
		if (simUtil == null) {
			simUtil = new SimUtil(paramContext);
		}

		return simUtil;
	}

	/**
	 * Public, so callers can bypass getInstance; each construction replaces the static managers
	 * shared by every instance.
	 */
	public SimUtil(Context paramContext) {
		telMgr = (TelephonyManager) paramContext.getSystemService("phone");

		// 获取电信sim接口
		localTelephonyManagerCT = MSimTelephonyManager.getDefault();
	}

	public boolean canSim() {
		boolean flag = false;

		int simState = TelephonyManager.SIM_STATE_UNKNOWN;

		if (UtilityBase.isEnuoCT()) {
			simState = localTelephonyManagerCT.getSimState();
		} else {
			simState = telMgr.getSimState();
		}

		// Only SIM_STATE_READY yields true; unknown, absent and every other state, such as locked,
		// is logged and returns false.
		switch (simState) {
		case TelephonyManager.SIM_STATE_UNKNOWN:
			// 未知状态
			LogUtilBase.LogD(TAG, "SIM卡被锁定或未知的状态");
			break;
		case TelephonyManager.SIM_STATE_ABSENT:
			// 无SIM卡
			LogUtilBase.LogD(TAG, "无SIM卡");
			break;
		case TelephonyManager.SIM_STATE_READY:
			// 准备就绪
			flag = true;
			break;
		default:
			LogUtilBase.LogD(TAG, "SIM卡被锁定或未知的状态");
			break;
		}
		return flag;
	}

	public int getCallState() {
		return telMgr.getCallState();
	}

	public CellLocation getCellLocation() {
		return telMgr.getCellLocation();
	}

	public String getDeviceId() {
		return telMgr.getDeviceId();
	}

	public String getDeviceSoftwareVersion() {
		return telMgr.getDeviceSoftwareVersion();
	}

	public String getLine1Number() {
		return telMgr.getLine1Number();
	}

	public List<NeighboringCellInfo> getNeighboringCellInfo() {
		return telMgr.getNeighboringCellInfo();
	}

	public String getNetworkCountryIso() {
		return telMgr.getNetworkCountryIso();
	}

	public String getNetworkOperator() {
		return telMgr.getNetworkOperator();
	}

	public String getNetworkOperatorName() {
		return telMgr.getNetworkOperatorName();
	}

	public int getNetworkType() {
		return telMgr.getNetworkType();
	}

	public int getPhoneType() {
		return telMgr.getPhoneType();
	}

	public String getSimCountryIso() {
		return telMgr.getSimCountryIso();
	}

	public String getSimOperator() {
		return telMgr.getSimOperator();
	}

	public String getSimOperatorName() {
		return telMgr.getSimOperatorName();
	}

	public String getSimSerialNumber() {
		return telMgr.getSimSerialNumber();
	}

	/**
	 * Always queries the standard manager, so on the CT variant it can disagree with the state
	 * canSim checks.
	 */
	public int getSimState() {
		return telMgr.getSimState();
	}

	public String getSubscriberId() {
		return telMgr.getSubscriberId();
	}

	public String getVoiceMailAlphaTag() {
		return telMgr.getVoiceMailAlphaTag();
	}

	public String getVoiceMailNumber() {
		return telMgr.getVoiceMailNumber();
	}

	public boolean hasIccCard() {
		return telMgr.hasIccCard();
	}

	public boolean isNetworkRoaming() {
		return telMgr.isNetworkRoaming();
	}

	public int getDataActivity() {
		int activityNum;
		activityNum = telMgr.getDataActivity();
		return activityNum;
	}

	public int getDataState() {
		int dataStateNum;
		dataStateNum = telMgr.getDataState();
		return dataStateNum;
	}
}
