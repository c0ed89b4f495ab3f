/*
 * Reads, writes and clears a shared preferences file that holds the logged-in user's profile and
 * health fields, and builds chat name strings from ids. Readers and the clearer open the file
 * through the package context of APP360_PACKAGE_NAME, while saveLoginInfo writes through the
 * caller's own context under the same file name. A non-empty "uid" is what marks a user as logged
 * in: getLoginInfo, getLoginUid and checkIsLogin all gate on it. getLoginDetail separately checks
 * that a fixed set of profile keys are non-empty.
 */
package com.zalvilix.app360.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zalvilix.app360.data.db.MyBlood;
import com.zalvilix.app360.data.db.MyFoodManagerWrite;
import com.zalvilix.app360.data.db.MyFoodPic;
import com.zalvilix.app360.data.db.MyMedicine;
import com.zalvilix.app360.data.db.MyPedometer;
import com.zalvilix.app360.data.db.MyPedometerSum;
import com.zalvilix.app360.data.db.MySosNumber;
import com.zalvilix.app360.data.net.LoginInfo;
import com.zalvilix.lib.config.AppManager;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;

/**
 * 登录工具类，用于获取登录及个人信息
 */
@SuppressLint({ "WorldReadableFiles", "InlinedApi" })
public class LoginUtil {
	// Tag for every LogUtilBase.LogD call in this class.
	private static final String TAG = "LoginUtil";

	// Package whose context the readers and clearLoginInfo open; when it is not installed,
	// createPackageContext throws NameNotFoundException and each method returns its empty result.
	private static final String APP360_PACKAGE_NAME = "com.zalvilix.app360_2";
	// Preferences file name; getLoginInfo, getLoginDetail and saveLoginInfo must use identical key
	// strings for a value to round-trip.
	private static final String SHARE_NAME_SETTINGS = "com.zalvilix.app360_2.loginsettings";

	// Request code exposed to callers starting an activity for result; PedometerUtil declares the
	// same value 100.
	public static final int ACTIVITY_FOR_RESULT_LOGIN = 100;

	/**
	 * 获取登录信息
	 * 
	 * @return 登录信息
	 */
	public static LoginInfo getLoginInfo(Context context) {
		Context otherContext;
		try {
			// CONTEXT_IGNORE_SECURITY lets the context be created without the security checks
			// normally applied to another package's code.
			otherContext = context.createPackageContext(APP360_PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtilBase.LogD(TAG, "NameNotFoundException:" + Log.getStackTraceString(e));
			// A missing package gives null, the same result as "not logged in", so callers cannot
			// tell the two apart.
			return null;
		}
		// MODE_MULTI_PROCESS makes Android re-check the file on disk when another process may have
		// changed it since it was loaded.
		SharedPreferences shared = otherContext.getSharedPreferences(SHARE_NAME_SETTINGS, Context.MODE_MULTI_PROCESS);
		LoginInfo loginInfo = null;
		// Every key is read with "" as its default, so a key that was never stored, or was removed
		// by a null put, becomes an empty string rather than null.
		String uid = shared.getString("uid", "");
		// Only a non-empty uid produces an object; a stored empty uid yields null just like a
		// missing one.
		if (uid.length() > 0) {
			loginInfo = new LoginInfo();
			loginInfo.uid = uid;
			loginInfo.loginPhoneNumber = shared.getString("loginPhoneNumber", "");
			loginInfo.loginUserName = shared.getString("loginUserName", "");
			loginInfo.name = shared.getString("name", "");
			loginInfo.sex = shared.getString("sex", "");
			loginInfo.birthday = shared.getString("birthday", "");
			loginInfo.height = shared.getString("height", "");
			loginInfo.weight = shared.getString("weight", "");
			loginInfo.waistLine = shared.getString("waistLine", "");
			loginInfo.buttock = shared.getString("buttock", "");
			loginInfo.diabetesType = shared.getString("diabetesType", "");
			loginInfo.hospitalDate = shared.getString("hospitalDate", "");
			loginInfo.sickWay = shared.getString("sickWay", "");
			loginInfo.sickSymptomStr = shared.getString("sickSymptomStr", "");
			loginInfo.sickBloodStr = shared.getString("sickBloodStr", "");
			loginInfo.medicalType = shared.getString("medicalType", "");
			loginInfo.medicalCard = shared.getString("medicalCard", "");
			loginInfo.familyPhone = shared.getString("familyPhone", "");
			loginInfo.urgencyMan = shared.getString("urgencyMan", "");
			loginInfo.urgencyPhone = shared.getString("urgencyPhone", "");
			loginInfo.city = shared.getString("city", "");
			// Stored under "resideprovince" but held in the province field; saveLoginInfo writes
			// the same key, so both sides must change together.
			loginInfo.province = shared.getString("resideprovince", "");
			loginInfo.historyPharmacy = shared.getString("historyPharmacy", "");
			loginInfo.nowPharmacy = shared.getString("nowPharmacy", "");
			loginInfo.foodTime = shared.getString("foodTime", "");
			loginInfo.smokeRate = shared.getString("smokeRate", "");
			loginInfo.smokeYear = shared.getString("smokeYear", "");
			loginInfo.drinkRate = shared.getString("drinkRate", "");
			loginInfo.workType = shared.getString("workType", "");
			loginInfo.drinkTypeStr = shared.getString("drinkTypeStr", "");
			loginInfo.sportRate = shared.getString("sportRate", "");
			loginInfo.sportStrength = shared.getString("sportStrength", "");
			loginInfo.sportTime = shared.getString("sportTime", "");

			// This block and the two that follow copy each key one-to-one into the field of the
			// same name.
			loginInfo.danguchun = shared.getString("danguchun", "");
			loginInfo.ganyou = shared.getString("ganyou", "");
			loginInfo.danbaiLow = shared.getString("danbaiLow", "");
			loginInfo.danbaiHigh = shared.getString("danbaiHigh", "");
			loginInfo.gaoya = shared.getString("gaoya", "");
			loginInfo.diya = shared.getString("diya", "");
			loginInfo.kongfu = shared.getString("kongfu", "");
			loginInfo.canhou = shared.getString("canhou", "");
			loginInfo.tanghua = shared.getString("tanghua", "");
			loginInfo.putao0 = shared.getString("putao0", "");
			loginInfo.putao30 = shared.getString("putao30", "");
			loginInfo.putao60 = shared.getString("putao60", "");
			loginInfo.putao120 = shared.getString("putao120", "");
			loginInfo.putao180 = shared.getString("putao180", "");
			loginInfo.yidao0 = shared.getString("yidao0", "");
			loginInfo.yidao60 = shared.getString("yidao60", "");
			loginInfo.yidao120 = shared.getString("yidao120", "");
			loginInfo.yidao180 = shared.getString("yidao180", "");
			loginInfo.tai0 = shared.getString("tai0", "");
			loginInfo.tai60 = shared.getString("tai60", "");
			loginInfo.tai120 = shared.getString("tai120", "");
			loginInfo.tai180 = shared.getString("tai180", "");
			loginInfo.niao = shared.getString("niao", "");

			loginInfo.usuallyHealth = shared.getString("usuallyHealth", "");
			loginInfo.isUsuallyDisease = shared.getString("isUsuallyDisease", "");
			// The key "ususllyDiseaseType" is spelled identically in saveLoginInfo; renaming it on
			// one side only would make stored values unreadable.
			loginInfo.ususllyDiseaseType = shared.getString("ususllyDiseaseType", "");
			loginInfo.isAllergic = shared.getString("isAllergic", "");
			loginInfo.recordAnaphylactogen = shared.getString("recordAnaphylactogen", "");
			loginInfo.clinicalManifestation = shared.getString("clinicalManifestation", "");
			loginInfo.isTraumaHistory = shared.getString("isTraumaHistory", "");
			loginInfo.traumaHistoryDescription = shared.getString("traumaHistoryDescription", "");
			loginInfo.isOperationHistory = shared.getString("isOperationHistory", "");
			loginInfo.operationHistory = shared.getString("operationHistory", "");
			loginInfo.hypertension = shared.getString("hypertension", "");
			loginInfo.diabetes = shared.getString("diabetes", "");
			loginInfo.coronaryArtery = shared.getString("coronaryArtery", "");
			loginInfo.cancer = shared.getString("cancer", "");
			loginInfo.gynecologicalTumor = shared.getString("gynecologicalTumor", "");
			loginInfo.stroke = shared.getString("stroke", "");
			loginInfo.dyslipidemia = shared.getString("dyslipidemia", "");
			loginInfo.gouty = shared.getString("gouty", "");
			loginInfo.hepatitis = shared.getString("hepatitis", "");
			loginInfo.depression = shared.getString("depression", "");

			loginInfo.userIconImageUrl = shared.getString("userIconImageUrl", "");
		}
		// Null when no uid is stored or the package is missing; otherwise every field is non-null.
		return loginInfo;
	}

	/**
	 * 获取登陆id
	 */
	public static String getLoginUid(Context context) {
		Context otherContext;
		try {
			otherContext = context.createPackageContext(APP360_PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtilBase.LogD(TAG, "NameNotFoundException:" + Log.getStackTraceString(e));
			// Returns "" rather than null, so callers can test length() directly.
			return "";
		}
		SharedPreferences shared = otherContext.getSharedPreferences(SHARE_NAME_SETTINGS, Context.MODE_MULTI_PROCESS);
		// Empty string when the user is not logged in or the file was cleared.
		return shared.getString("uid", "");
	}

	// 判断是否已经填写完成个人信息
	public static boolean getLoginDetail(Context context) {
		SharedPreferences shared;
		Context otherContext;
		try {
			otherContext = context.createPackageContext(APP360_PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtilBase.LogD(TAG, "NameNotFoundException:" + Log.getStackTraceString(e));
			// Missing package counts as incomplete.
			return false;
		}
		shared = otherContext.getSharedPreferences(SHARE_NAME_SETTINGS, Context.MODE_MULTI_PROCESS);
		// Starts as complete and becomes false if any one of the 16 checked keys is empty; keys
		// such as buttock or medicalType are not checked.
		boolean isInfoFull = true;

		String name = shared.getString("name", "");
		String sex = shared.getString("sex", "");
		String birthday = shared.getString("birthday", "");
		String height = shared.getString("height", "");
		String weight = shared.getString("weight", "");
		String waistLine = shared.getString("waistLine", "");
		String diabetesType = shared.getString("diabetesType", "");
		String hospitalDate = shared.getString("hospitalDate", "");
		String sickWay = shared.getString("sickWay", "");
		String sickSymptomStr = shared.getString("sickSymptomStr", "");
		String sickBloodStr = shared.getString("sickBloodStr", "");
		String city = shared.getString("city", "");
		String province = shared.getString("resideprovince", "");
		String historyPharmacy = shared.getString("historyPharmacy", "");
		String nowPharmacy = shared.getString("nowPharmacy", "");
		String isUsuallyDisease = shared.getString("isUsuallyDisease", "");

		// Example: every checked key filled except city gives false; after clearLoginInfo all keys
		// read as "" so the result is false.
		if (StringUtilBase.stringIsEmpty(name) || StringUtilBase.stringIsEmpty(sex) || StringUtilBase.stringIsEmpty(birthday)
				|| StringUtilBase.stringIsEmpty(height) || StringUtilBase.stringIsEmpty(weight) || StringUtilBase.stringIsEmpty(waistLine)
				|| StringUtilBase.stringIsEmpty(diabetesType) || StringUtilBase.stringIsEmpty(hospitalDate) || StringUtilBase.stringIsEmpty(sickWay)
				|| StringUtilBase.stringIsEmpty(sickSymptomStr) || StringUtilBase.stringIsEmpty(sickBloodStr)
				|| StringUtilBase.stringIsEmpty(city) || StringUtilBase.stringIsEmpty(province) || StringUtilBase.stringIsEmpty(historyPharmacy)
				|| StringUtilBase.stringIsEmpty(nowPharmacy)
				|| StringUtilBase.stringIsEmpty(isUsuallyDisease)) {
			isInfoFull = false;
		}
		return isInfoFull;
	}

	/**
	 * 保存登录信息
	 */
	public static void saveLoginInfo(Context context, LoginInfo loginInfo) {
		// Writes through the caller's own context under the same file name, not through the
		// package context the readers use.
		SharedPreferences shared = context.getSharedPreferences(SHARE_NAME_SETTINGS, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = shared.edit();
		String phone = loginInfo.loginPhoneNumber;
		String userName = loginInfo.loginUserName;
		// Phone and user name are written only when non-empty, so saving a LoginInfo that lacks
		// them keeps the previously stored values.
		if (!StringUtilBase.stringIsEmpty(phone)) {
			editor.putString("loginPhoneNumber", loginInfo.loginPhoneNumber);
		}
		if (!StringUtilBase.stringIsEmpty(userName)) {
			editor.putString("loginUserName", loginInfo.loginUserName);
		}
		// All fields below are written unconditionally; a null field removes its key, because
		// putString with null acts as remove, and it then reads back as "".
		editor.putString("uid", loginInfo.uid);
		editor.putString("name", loginInfo.name);
		editor.putString("sex", loginInfo.sex);
		editor.putString("birthday", loginInfo.birthday);
		editor.putString("height", loginInfo.height);
		editor.putString("weight", loginInfo.weight);
		editor.putString("waistLine", loginInfo.waistLine);
		editor.putString("buttock", loginInfo.buttock);
		editor.putString("diabetesType", loginInfo.diabetesType);
		editor.putString("hospitalDate", loginInfo.hospitalDate);
		editor.putString("sickWay", loginInfo.sickWay);
		editor.putString("sickSymptomStr", loginInfo.sickSymptomStr);
		editor.putString("sickBloodStr", loginInfo.sickBloodStr);
		editor.putString("medicalType", loginInfo.medicalType);
		editor.putString("medicalCard", loginInfo.medicalCard);
		editor.putString("familyPhone", loginInfo.familyPhone);
		editor.putString("urgencyMan", loginInfo.urgencyMan);
		editor.putString("urgencyPhone", loginInfo.urgencyPhone);
		editor.putString("city", loginInfo.city);
		editor.putString("resideprovince", loginInfo.province);
		editor.putString("historyPharmacy", loginInfo.historyPharmacy);
		editor.putString("nowPharmacy", loginInfo.nowPharmacy);
		editor.putString("foodTime", loginInfo.foodTime);

		editor.putString("smokeRate", loginInfo.smokeRate);
		editor.putString("smokeYear", loginInfo.smokeYear);
		editor.putString("drinkRate", loginInfo.drinkRate);
		editor.putString("drinkTypeStr", loginInfo.drinkTypeStr);
		editor.putString("workType", loginInfo.workType);
		editor.putString("sportRate", loginInfo.sportRate);
		editor.putString("sportStrength", loginInfo.sportStrength);
		editor.putString("sportTime", loginInfo.sportTime);

		editor.putString("danguchun", loginInfo.danguchun);
		editor.putString("ganyou", loginInfo.ganyou);
		editor.putString("danbaiLow", loginInfo.danbaiLow);
		editor.putString("danbaiHigh", loginInfo.danbaiHigh);
		editor.putString("gaoya", loginInfo.gaoya);
		editor.putString("diya", loginInfo.diya);
		editor.putString("kongfu", loginInfo.kongfu);
		editor.putString("canhou", loginInfo.canhou);
		editor.putString("tanghua", loginInfo.tanghua);
		editor.putString("putao0", loginInfo.putao0);
		editor.putString("putao30", loginInfo.putao30);
		editor.putString("putao60", loginInfo.putao60);
		editor.putString("putao120", loginInfo.putao120);
		editor.putString("putao180", loginInfo.putao180);
		editor.putString("yidao0", loginInfo.yidao0);
		editor.putString("yidao60", loginInfo.yidao60);
		editor.putString("yidao120", loginInfo.yidao120);
		editor.putString("yidao180", loginInfo.yidao180);
		editor.putString("tai0", loginInfo.tai0);
		editor.putString("tai60", loginInfo.tai60);
		editor.putString("tai120", loginInfo.tai120);
		editor.putString("tai180", loginInfo.tai180);
		editor.putString("niao", loginInfo.niao);

		editor.putString("usuallyHealth", loginInfo.usuallyHealth);
		editor.putString("isUsuallyDisease", loginInfo.isUsuallyDisease);
		editor.putString("ususllyDiseaseType", loginInfo.ususllyDiseaseType);
		editor.putString("isAllergic", loginInfo.isAllergic);
		editor.putString("recordAnaphylactogen", loginInfo.recordAnaphylactogen);
		editor.putString("clinicalManifestation", loginInfo.clinicalManifestation);
		editor.putString("isTraumaHistory", loginInfo.isTraumaHistory);
		editor.putString("traumaHistoryDescription", loginInfo.traumaHistoryDescription);
		editor.putString("isOperationHistory", loginInfo.isOperationHistory);
		editor.putString("operationHistory", loginInfo.operationHistory);
		editor.putString("hypertension", loginInfo.hypertension);
		editor.putString("diabetes", loginInfo.diabetes);
		editor.putString("coronaryArtery", loginInfo.coronaryArtery);
		editor.putString("cancer", loginInfo.cancer);
		editor.putString("gynecologicalTumor", loginInfo.gynecologicalTumor);
		editor.putString("stroke", loginInfo.stroke);
		editor.putString("dyslipidemia", loginInfo.dyslipidemia);
		editor.putString("gouty", loginInfo.gouty);
		editor.putString("hepatitis", loginInfo.hepatitis);
		editor.putString("depression", loginInfo.depression);

		// The icon URL is also kept when the new value is empty, so an empty URL never erases a
		// stored one.
		if (!StringUtilBase.stringIsEmpty(loginInfo.userIconImageUrl)) {
			editor.putString("userIconImageUrl", loginInfo.userIconImageUrl);
		}
		// commit writes synchronously before returning, so a read right after this call sees the
		// new values.
		editor.commit();
	}

	/**
	 * 清除登录信息
	 */
	public static void clearLoginInfo(Context context) {
		Context otherContext;
		try {
			otherContext = context.createPackageContext(APP360_PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtilBase.LogD(TAG, "NameNotFoundException:" + Log.getStackTraceString(e));
			// Nothing is cleared when the package is missing.
			return;
		}
		SharedPreferences shared = otherContext.getSharedPreferences(SHARE_NAME_SETTINGS, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = shared.edit();
		// Removes every key, including uid, so checkIsLogin reports false afterwards.
		editor.clear();
		editor.commit();
	}

	/** 判断是否登录 */
	public static boolean checkIsLogin(Context context) {
		boolean flag = false;
		// Logged in exactly when getLoginUid returns a non-empty string; a missing package also
		// gives false.
		String uid = LoginUtil.getLoginUid(context);
		if ((uid != null) && (uid.length() > 0)) {
			flag = true;
		}
		return flag;
	}

	/** 判断是否已经填写完成个人信息 */
	public static boolean checkIsDetailInfo(Context context) {
		// Same result as getLoginDetail.
		return getLoginDetail(context);
	}

	@SuppressWarnings("unused")
	private static void updateAllUid(Context context) {
		// 血糖
		boolean bloodFlag = MyBlood.updateMyBloodUid(context);
		// 计步
		boolean pedoFlag = MyPedometer.updateMyPedometerUid(context);
		// 运动
		boolean pedoSumFlag = MyPedometerSum.updateMyPedometerSumUid(context);
		// 饮食
		boolean foodFlag = MyFoodManagerWrite.updateMyFoodManagerUid(context);
		// 用药
		boolean medicineFlag = MyMedicine.updateMyMedicineUid(context);
		// 食物图片
		boolean foodPicFlag = MyFoodPic.updateMyFoodPicUid(context);
		LogUtilBase.LogD(TAG, "bloodFlag" + bloodFlag);
		LogUtilBase.LogD(TAG, "pedoFlag" + pedoFlag);
		LogUtilBase.LogD(TAG, "pedoSumFlag" + pedoSumFlag);
		LogUtilBase.LogD(TAG, "foodFlag" + foodFlag);
		LogUtilBase.LogD(TAG, "medicineFlag" + medicineFlag);
		LogUtilBase.LogD(TAG, "foodPicFlag" + foodPicFlag);

		// 求救
		String appPackageName = "com.bkc.sos.demo";
		String appClassName = appPackageName + ".SOSActivity";
		// The SOS number update runs only when AppManager reports that this package and activity
		// are installed.
		if (AppManager.checkIfInstallApplication(context, appPackageName, appClassName)) {
			// Stays false when the update throws, so the log line after the catch still records a
			// result.
			boolean sosNumbersFlag = false;
			try {
				sosNumbersFlag = MySosNumber.updateMySosNumUid(context);
			} catch (Exception e) {
				LogUtilBase.LogD(TAG, Log.getStackTraceString(e));
			}
			LogUtilBase.LogD(TAG, "sosNumbersFlag" + sosNumbersFlag);
		}
	}

	/**
	 * 群聊名称组合
	 */
	public static String getGroupName(String docId, String mid) {
		String groupName = "";
		// Example: docId "12" and mid "7" give "12_doct_7"; Java string concatenation turns a null
		// argument into "null".
		groupName = docId + "_doct_" + mid;
		return groupName;
	}

	/**
	 * 普通聊天名称组合
	 */
	public static String getChatName(String docId) {
		String groupName = "";
		// Example: docId "12" gives "12_doct", the same prefix getGroupName uses before "_" and
		// mid.
		groupName = docId + "_doct";
		return groupName;
	}

	/**
	 * 获取用户聊天名称
	 */
	public static String getUserName(String userId) {
		String userName = "";
		// Example: userId "5" gives "5_user".
		userName = userId + "_user";
		return userName;
	}
}
