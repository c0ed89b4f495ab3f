/*
 * Turns server JSON responses into the app's model objects. Every method is static and the class
 * has no fields, so calls share no state and can be made in any order. Most string entry points
 * return early on null or empty input, descend through an envelope (usually "result" then "data"),
 * hand each element to a static parse method on the model class, and catch exceptions to log them.
 * Some methods return an empty list or a default object on failure. Others (parseAppLogin,
 * parseMyBloodDetail, parseZixunCommentList) can return null. A failure partway through a loop
 * returns the items already parsed.
 */
package com.zalvilix.app360.core;

import android.util.Log;

import com.zalvilix.app360.data.db.CustomMessage;
import com.zalvilix.app360.data.db.HistoryDoctor;
import com.zalvilix.app360.data.db.MyBlood;
import com.zalvilix.app360.data.db.MyBloodPressure;
import com.zalvilix.app360.data.db.MyFoodManagerWrite;
import com.zalvilix.app360.data.db.MyIntegration;
import com.zalvilix.app360.data.db.MyMedicine;
import com.zalvilix.app360.data.db.MyOrderDoctor;
import com.zalvilix.app360.data.db.MyPedometer;
import com.zalvilix.app360.data.db.MySosNumber;
import com.zalvilix.app360.data.db.OrderDoctor;
import com.zalvilix.app360.data.db.OrderDoctorDetail;
import com.zalvilix.app360.data.net.BloodDetail;
import com.zalvilix.app360.data.net.DoctorCity;
import com.zalvilix.app360.data.net.DoctorHaveList;
import com.zalvilix.app360.data.net.DoctorListItem;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.data.net.LoginInfo;
import com.zalvilix.app360.data.net.MyReport;
import com.zalvilix.app360.data.net.Store;
import com.zalvilix.app360.data.net.UserSource;
import com.zalvilix.app360.data.net.VersionInfo;
import com.zalvilix.app360.data.net.ZixunComment;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds only static methods. Callers check each method's failure value, because it differs per
 * method: null, an empty or partial list, or a default-constructed model.
 */
public class JsonParser {
	/**
	 * Returns null for null, empty or malformed input, so callers must null-check. A parse error
	 * is logged at debug level and not rethrown.
	 */
	public static JSONObject parseJSONObject(String jsonString) {
		JSONObject json = null;
		if (jsonString != null && jsonString.length() > 0) {
			try {
				json = new JSONObject(jsonString);
			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:",
						Log.getStackTraceString(e));
			}
		}
		return json;
	}

	/**
	 * 解析返回成功失败
	 * 
	 * @param jsonString
	 * @return
	 */
	public static JsonResult parseJsonResult(String jsonString) {
		// The default JsonResult is what callers get for empty input or any parse failure, so the
		// return value is never null.
		JsonResult result = new JsonResult();
		if (jsonString == null || jsonString.length() == 0)
			return result;

		// nextValue reads only the first JSON value. If that value is an array or a string, the
		// cast below throws ClassCastException, which is caught separately at the second catch.
		JSONTokener json = new JSONTokener(jsonString);
		try {
			// Expects an envelope of the form {"result": {...}}. A missing "result" key throws
			// JSONException and the default result is returned.
			JSONObject obj = ((JSONObject) json.nextValue())
					.getJSONObject("result");
			result = JsonResult.parseJsonResult(obj);
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:",
					Log.getStackTraceString(e));
		} catch (ClassCastException e) {
			LogUtilBase.LogD("Exception:",
					Log.getStackTraceString(e));
		}

		return result;
	}
	
	
	/**
	 * 获取版本信息
	 */
	public static VersionInfo parseJsonVersion(String jsonString)
	{
		// Fields are assigned one by one inside a single try. A missing key keeps the earlier
		// assignments and leaves the later fields at their defaults. For example, if "force" is
		// absent, msg, appId and version are set, but isForce, content and downFilesUrl are not.
		VersionInfo result = new VersionInfo();
		if (jsonString == null || jsonString.length() == 0)
			return result;

		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			// "msg" is read from the top level, while all remaining fields come from the nested
			// "data" object.
			result.msg = UtilityBase.parseString(jsonObj.getString("msg"));

			JSONObject obj = jsonObj.getJSONObject("data");
			result.appId = obj.getInt("id");
			result.version = obj.getInt("version");
			result.isForce = UtilityBase.parseBoolean(obj.getString("force"));
			result.content = UtilityBase.parseString(obj.getString("content"));
			result.downFilesUrl = UtilityBase.parseString(obj.getString("downfiles"));
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:",
					Log.getStackTraceString(e));
		}

		return result;
	}
	
	
	/**
	 * 解析app登录
	 * @param dataObj
	 * @return
	 */
	public static LoginInfo parseAppLogin(JSONObject dataObj)
	{
		// Stays null unless a positive uid is found. Null therefore means "no logged-in user" as
		// well as "parse failed before any field was set".
		LoginInfo loginInfo = null;

		try {
			// The uid gates everything. A value of zero or below skips the whole block and null is
			// returned.
			int uid = UtilityBase.parseJsonKeyInt(dataObj, "uid");
			if (uid > 0) {
				loginInfo = new LoginInfo();
				// uid is stored as a string even though it was parsed as an int.
				loginInfo.uid = String.valueOf(uid);
				loginInfo.loginUserName = UtilityBase.parseJsonKeyString(dataObj, "username");
				loginInfo.loginPhoneNumber = UtilityBase.parseJsonKeyString(dataObj, "mobile");
				loginInfo.name = UtilityBase.parseJsonKeyString(dataObj, "name");

				loginInfo.sex = UtilityBase.parseJsonKeyString(dataObj, "sex");
				loginInfo.userIconImageUrl = UtilityBase.parseJsonKeyString(dataObj, "avatar");

				int year = UtilityBase.parseJsonKeyInt(dataObj, "birthyear");
				int month = UtilityBase.parseJsonKeyInt(dataObj, "birthmonth");
				int day = UtilityBase.parseJsonKeyInt(dataObj, "birthday");
				// The "00" pattern zero-pads month and day to two digits, but the year is appended
				// as is. For example, year 1985, month 3, day 7 gives "1985-03-07".
				DecimalFormat decimal = new DecimalFormat("00");
				StringBuilder sb = new StringBuilder();
				sb.append(year).append("-").append(decimal.format(month)).append("-")
						.append(decimal.format(day));
				loginInfo.birthday = sb.toString();

				loginInfo.height = UtilityBase.parseJsonKeyString(dataObj, "height");
				loginInfo.weight = UtilityBase.parseJsonKeyString(dataObj, "weight");
				loginInfo.waistLine = UtilityBase.parseJsonKeyString(dataObj, "waistline");
				loginInfo.buttock = UtilityBase.parseJsonKeyString(dataObj, "hip");
				loginInfo.diabetesType = UtilityBase.parseJsonKeyString(dataObj, "bloodtype");
				// confirmdate arrives as a string and is parsed to a long. A value of 0 skips the
				// conversion, so hospitalDate keeps whatever value LoginInfo starts with.
				long confirmDate = UtilityBase.parseLong(UtilityBase.parseJsonKeyString(dataObj, "confirmdate"));
				if (confirmDate != 0){
					// confirmdate is given in seconds
					Date date = new Date(confirmDate * 1000);
					// The seconds value has already been scaled to milliseconds for Date. For
					// example, 86400 becomes 86400000 ms, which is formatted as a yyyy-MM-dd day
					// string.
					String dateStr = DateUtilBase.stringFromDate(date, "yyyy-MM-dd");
					loginInfo.hospitalDate = dateStr;
				}

				// The key strings below must match the server payload exactly, including their
				// case and spelling. Any key that differs is simply not picked up.
				loginInfo.sickWay = UtilityBase.parseJsonKeyString(dataObj, "sickWay");
				loginInfo.sickSymptomStr = UtilityBase.parseJsonKeyString(dataObj, "drugreason");
				loginInfo.sickBloodStr = UtilityBase.parseJsonKeyString(dataObj, "sugaranddrug");
				loginInfo.medicalType = UtilityBase.parseJsonKeyString(dataObj, "medicalType");
				loginInfo.medicalCard = UtilityBase.parseJsonKeyString(dataObj, "medicalCard");
				loginInfo.familyPhone = UtilityBase.parseJsonKeyString(dataObj, "mytel");
				loginInfo.urgencyMan = UtilityBase.parseJsonKeyString(dataObj, "contact");
				loginInfo.urgencyPhone = UtilityBase.parseJsonKeyString(dataObj, "contacttel");
				loginInfo.province = UtilityBase.parseJsonKeyString(dataObj, "resideprovince");
				loginInfo.city = UtilityBase.parseJsonKeyString(dataObj, "residecity");

				loginInfo.foodTime = UtilityBase.parseJsonKeyString(dataObj, "foodTime");
				loginInfo.smokeRate = UtilityBase.parseJsonKeyString(dataObj, "smokeRate");
				loginInfo.smokeYear = UtilityBase.parseJsonKeyString(dataObj, "smokeYear");
				loginInfo.drinkRate = UtilityBase.parseJsonKeyString(dataObj, "drinkRate");
				loginInfo.drinkTypeStr = UtilityBase.parseJsonKeyString(dataObj, "drinktype");
				loginInfo.workType = UtilityBase.parseJsonKeyString(dataObj, "workType");
				loginInfo.sportRate = UtilityBase.parseJsonKeyString(dataObj, "sportRate");
				loginInfo.sportStrength = UtilityBase.parseJsonKeyString(dataObj, "sportStrength");
				loginInfo.sportTime = UtilityBase.parseJsonKeyString(dataObj, "sportTime");

				loginInfo.danguchun = UtilityBase.parseJsonKeyString(dataObj, "danguchun");
				loginInfo.ganyou = UtilityBase.parseJsonKeyString(dataObj, "ganyou");
				loginInfo.danbaiLow = UtilityBase.parseJsonKeyString(dataObj, "danbaiLow");
				loginInfo.danbaiHigh = UtilityBase.parseJsonKeyString(dataObj, "danbaiHigh");
				loginInfo.gaoya = UtilityBase.parseJsonKeyString(dataObj, "gaoya");
				loginInfo.diya = UtilityBase.parseJsonKeyString(dataObj, "diya");
				loginInfo.kongfu = UtilityBase.parseJsonKeyString(dataObj, "kongfu");
				loginInfo.canhou = UtilityBase.parseJsonKeyString(dataObj, "canhou");
				loginInfo.tanghua = UtilityBase.parseJsonKeyString(dataObj, "tanghua");

				loginInfo.putao0 = UtilityBase.parseJsonKeyString(dataObj, "putao0");
				loginInfo.putao30 = UtilityBase.parseJsonKeyString(dataObj, "putao30");
				loginInfo.putao60 = UtilityBase.parseJsonKeyString(dataObj, "putao60");
				loginInfo.putao120 = UtilityBase.parseJsonKeyString(dataObj, "putao120");
				loginInfo.putao180 = UtilityBase.parseJsonKeyString(dataObj, "putao180");

				loginInfo.yidao0 = UtilityBase.parseJsonKeyString(dataObj, "yidao0");
				loginInfo.yidao60 = UtilityBase.parseJsonKeyString(dataObj, "yidao60");
				loginInfo.yidao120 = UtilityBase.parseJsonKeyString(dataObj, "yidao120");
				loginInfo.yidao180 = UtilityBase.parseJsonKeyString(dataObj, "yidao180");

				loginInfo.tai0 = UtilityBase.parseJsonKeyString(dataObj, "tai0");
				loginInfo.tai60 = UtilityBase.parseJsonKeyString(dataObj, "tai60");
				loginInfo.tai120 = UtilityBase.parseJsonKeyString(dataObj, "tai120");
				loginInfo.tai180 = UtilityBase.parseJsonKeyString(dataObj, "tai180");
				loginInfo.niao = UtilityBase.parseJsonKeyString(dataObj, "niao");

				loginInfo.usuallyHealth = UtilityBase.parseJsonKeyString(dataObj, "usuallyHealth");
				loginInfo.isUsuallyDisease = UtilityBase.parseJsonKeyString(dataObj, "isUsuallyDisease");
				loginInfo.ususllyDiseaseType = UtilityBase.parseJsonKeyString(dataObj, "ususllyDiseaseType");
				loginInfo.isAllergic = UtilityBase.parseJsonKeyString(dataObj, "isAllergic");
				loginInfo.recordAnaphylactogen = UtilityBase.parseJsonKeyString(dataObj, "recordAnaphylactogen");
				loginInfo.clinicalManifestation = UtilityBase.parseJsonKeyString(dataObj, "clinicalManifestation");

				loginInfo.isTraumaHistory = UtilityBase.parseJsonKeyString(dataObj, "isTraumaHistory");
				loginInfo.traumaHistoryDescription = UtilityBase.parseJsonKeyString(dataObj, "traumaHistoryDescription");
				loginInfo.isOperationHistory = UtilityBase.parseJsonKeyString(dataObj, "isOperationHistory");
				loginInfo.operationHistory = UtilityBase.parseJsonKeyString(dataObj, "operationHistory");

				loginInfo.hypertension = UtilityBase.parseJsonKeyString(dataObj, "hypertension");
				// The diabetes field is filled from the key spelled "dabetes", not "diabetes".
				loginInfo.diabetes = UtilityBase.parseJsonKeyString(dataObj, "dabetes");
				loginInfo.coronaryArtery = UtilityBase.parseJsonKeyString(dataObj, "coronaryArtery");
				loginInfo.cancer = UtilityBase.parseJsonKeyString(dataObj, "cancer");
				loginInfo.gynecologicalTumor = UtilityBase.parseJsonKeyString(dataObj, "gynecologicalTumor");
				loginInfo.stroke = UtilityBase.parseJsonKeyString(dataObj, "stroke");
				loginInfo.dyslipidemia = UtilityBase.parseJsonKeyString(dataObj, "dyslipidemia");
				loginInfo.gouty = UtilityBase.parseJsonKeyString(dataObj, "gouty");
				loginInfo.hepatitis = UtilityBase.parseJsonKeyString(dataObj, "hepatitis");
				loginInfo.depression = UtilityBase.parseJsonKeyString(dataObj, "depression");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return loginInfo;
	}
	
	/**
	 * 解析app登录
	 * @param jsonString
	 * @return
	 */
	public static LoginInfo parseAppLogin(String jsonString)
	{
		LoginInfo loginInfo = null;

		try {
			// Wraps the raw string and delegates to the JSONObject overload. Malformed JSON is
			// logged and yields null, the same as a non-positive uid.
			JSONObject jsonObj = new JSONObject(jsonString);
			loginInfo = parseAppLogin(jsonObj);
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:",
					Log.getStackTraceString(e));
		}

		return loginInfo;
	}
	
	
	/**
	 * 解析我的血压血糖
	 * @param jsonString
	 * @return
	 */
	public static MyReport parseMyBloodReport(String jsonString)
	{

		return null;
	}
	
	
	/**
	 * 解析我的血压血糖
	 * @param jsonString
	 * @return
	 */
	public static BloodDetail parseMyBloodDetail(String jsonString)
	{
		// Null is returned unless "message" exists and is not "error" in any letter case. A
		// missing "message" key throws JSONException before the object is created, so the result
		// is also null.
		BloodDetail bloodDetail = null;

		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			String message = jsonObj.getString("message");
			if (message != null && !message.equalsIgnoreCase("error")) {
				bloodDetail = new BloodDetail();
				// The object already exists when these reads run, so a missing later key returns
				// it partly filled. For example, if "cankao" is absent, remark, message, value,
				// lastAvg, lastTime and alermStatus are set, but valueRange, feedbackInfo and
				// state are not.
				bloodDetail.remark = jsonObj.getString("remark");
				bloodDetail.message = message;
				bloodDetail.value = jsonObj.getDouble("value");
				bloodDetail.lastAvg = jsonObj.getDouble("lastweekavg");
				bloodDetail.lastTime = jsonObj.getDouble("lasttime");
				bloodDetail.alermStatus = jsonObj.getInt("alermstatus");
				bloodDetail.valueRange = jsonObj.getString("cankao");
				bloodDetail.feedbackInfo = jsonObj.getString("otherContent");
				bloodDetail.state = jsonObj.getInt("subtype");
			}
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException",
					Log.getStackTraceString(e));
		}

		return bloodDetail;
	}
	
	
	/**
	 * 解析资讯评论
	 * @param jsonString
	 * @return
	 */
	public static LinkedList<ZixunComment> parseZixunCommentList(String jsonString)
	{
		JSONArray jsonArray = null;
		LinkedList<ZixunComment> commentList = null;
		try {
			// The input must be a top-level JSON array. Malformed input throws before the list is
			// created, so the method returns null rather than an empty list.
			jsonArray = new JSONArray(jsonString);
			commentList = new LinkedList<ZixunComment>();
			// Walks the array from the last index down to 0, so the list comes out reversed. For
			// example, elements [a, b, c] become [c, b, a]. A failure mid-loop returns only the
			// items added so far.
			for (int i = jsonArray.length() - 1; i >= 0; i--) {
				commentList.add(ZixunComment.parseZiXunComment(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException",
					Log.getStackTraceString(e));
		}

		return commentList;
	}
	
	/**
	 * 解析意见反馈结果
	 * 
	 * @param jsonString
	 * @return
	 */
	public static String parseFeedResult(String jsonString) {

		// On any parse failure, or a missing "msg" key, the caller gets an empty string.
		String result = "";
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			result = jsonObj.getString("msg");
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException",
					Log.getStackTraceString(e));
		}
		return result;
	}
	
	/**
	 * 解析商城列表
	 * 
	 * @param jsonString
	 * @return
	 */
	public static ArrayList<Store> parseStoreList(String jsonString) {
		ArrayList<Store> result = new ArrayList<Store>();
		if (jsonString == null || jsonString.length() == 0)
			return result;

		try {
			// Expects a top-level object holding a "data" array with no "result" envelope. Items
			// that parse before a failure stay in the returned list.
			JSONObject jsonObj = new JSONObject(jsonString);
			JSONArray dataArray = jsonObj.getJSONArray("data");
			for (int i = 0; i < dataArray.length(); i++) {
				result.add(Store.parseStore(dataArray.getJSONObject(i)));
			}

		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
		} catch (Exception e) {
			LogUtilBase.LogD("Exception:", Log.getStackTraceString(e));
		}

		return result;
	}
	
	/**
	 * 解析SOS分组列表
	 * 
	 * @param obj
	 * @return
	 */
	public static ArrayList<MySosNumber> parseSosNumberList(Object obj) {
		ArrayList<MySosNumber> result = new ArrayList<MySosNumber>();
		if (obj == null)
			return result;

		try {
			// The argument must already be a JSONArray. Any other type throws ClassCastException,
			// which the generic catch logs, and the empty list is returned.
			JSONArray dataArray = (JSONArray)obj;
			for (int i = 0; i < dataArray.length(); i++) {
				result.add(MySosNumber.parseSosNumber(dataArray.getJSONObject(i)));
			}

		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
		} catch (Exception e) {
			LogUtilBase.LogD("Exception:", Log.getStackTraceString(e));
		}

		return result;
	}
	
	/**
	 * 解析用户关注医生列表
	 * 
	 * @param jsonString
	 * @return
	 */
	public static ArrayList<DoctorHaveList> parseDoctorHaveList(String jsonString) {
		ArrayList<DoctorHaveList> result = new ArrayList<DoctorHaveList>();
		if (jsonString == null || jsonString.length() == 0)
			return result;

		JSONTokener json = new JSONTokener(jsonString);
		try {
			// The path here is result → status → msg, unlike the result → data path used by most
			// other list parsers.
			JSONObject obj = ((JSONObject) json.nextValue())
					.getJSONObject("result");
			JSONArray dataArray = obj
					.getJSONObject("status").getJSONArray("msg");
			for (int i = 0; i < dataArray.length(); i++) {
				DoctorHaveList doctorHaveList = DoctorHaveList.parseDoctorHaveList(dataArray.getJSONObject(i));
				// Null items from the element parser are dropped, so the list may be shorter than
				// the array.
				if (doctorHaveList != null) {
					result.add(doctorHaveList);
				}
			}
			
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:",
					Log.getStackTraceString(e));
		} catch (Exception e) {
			LogUtilBase.LogD("Exception:",
					Log.getStackTraceString(e));
		}
		
		return result;
	}
	
	
	/**
	 * 解析用户来源
	 * 
	 * @param jsonString
	 * @return
	 */
	public static UserSource parseUserSource(String jsonString) {
		UserSource result = new UserSource();
		if (jsonString == null || jsonString.length() == 0)
			return result;

		JSONTokener json = new JSONTokener(jsonString);
		try {
			JSONObject obj = ((JSONObject) json.nextValue())
					.getJSONObject("result");
			// The "result" object is replaced by its nested "data" object before delegating.
			obj = obj.getJSONObject("data");
			UserSource us = UserSource.parseUserSourceItem(obj);
			// The default UserSource is kept when the item parser returns null, so callers always
			// get a non-null object.
			if (us != null)
				result = us;
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:",
					Log.getStackTraceString(e));
		} catch (Exception e) {
			LogUtilBase.LogD("Exception:",
					Log.getStackTraceString(e));
		}
		return result;
	}
	
	
	/**
	 * 解析医生站城市
	 * 
	 * @param jsonString
	 * @return
	 */
	public static ArrayList<DoctorCity> parseDoctorCityList(String jsonString) {
		ArrayList<DoctorCity> result = new ArrayList<DoctorCity>();
		if (jsonString == null || jsonString.length() == 0)
			return result;

		try {
			// The response body is itself the array of cities, with no envelope object.
			JSONArray dataArray = new JSONArray(jsonString);
			for (int i = 0; i < dataArray.length(); i++) {
				result.add(DoctorCity.parseDoctorCity(dataArray.getJSONObject(i)));
			}

		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:",
					Log.getStackTraceString(e));
		} catch (Exception e) {
			LogUtilBase.LogD("Exception:",
					Log.getStackTraceString(e));
		}

		return result;
	}
	
	
	/**
	 * 解析医生列表
	 * 
	 * @param jsonString
	 * @return
	 */
	public static ArrayList<DoctorListItem> parseDoctorList(String jsonString) {
		ArrayList<DoctorListItem> result = new ArrayList<DoctorListItem>();
		if (jsonString == null || jsonString.length() == 0)
			return result;

		JSONTokener jsonTokener = new JSONTokener(jsonString);
		try {
			// Chains result → data. A missing level throws and leaves the list empty, or partial
			// if elements had already been added.
			JSONArray dataArray = ((JSONObject) jsonTokener.nextValue()).getJSONObject("result").getJSONArray("data");
			for (int i = 0; i < dataArray.length(); i++) {
				// There is no null filter here, so whatever the item parser returns for each
				// element is added as is.
				result.add(DoctorListItem.parseDoctorListItem(dataArray.getJSONObject(i)));
			}

		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:",
					Log.getStackTraceString(e));
		} catch (Exception e) {
			LogUtilBase.LogD("Exception:",
					Log.getStackTraceString(e));
		}

		return result;
	}
	
	
	/**
	 * 解析优惠券列表
	 * 
	 * @param jsonString
	 * @return
	 */
	public static ArrayList<MyIntegration> parseCouponList(String jsonString) {
		ArrayList<MyIntegration> result = new ArrayList<MyIntegration>();
		if (jsonString == null || jsonString.length() == 0)
			return result;

		JSONTokener jsonTokener = new JSONTokener(jsonString);
		try {
			JSONArray dataArray = ((JSONObject) jsonTokener.nextValue()).getJSONObject("result").getJSONArray("data");
			for (int i = 0; i < dataArray.length(); i++) {
				// Each element goes through MyIntegration.parseJsonData with no null check. The
				// list length therefore equals the number of elements processed before any
				// failure.
				result.add(MyIntegration.parseJsonData(dataArray.getJSONObject(i)));
			}

		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:",
					Log.getStackTraceString(e));
		} catch (Exception e) {
			LogUtilBase.LogD("Exception:",
					Log.getStackTraceString(e));
		}

		return result;
	}
	
	
	/**
	 * 解析我的用药列表
	 * 
	 * @param jsonString
	 * @return
	 */
	public static ArrayList<MyMedicine> parseJsonMyMedicineList(String jsonString) {
		ArrayList<MyMedicine> result = new ArrayList<MyMedicine>();
		if (jsonString == null || jsonString.length() == 0)
			return result;

		JSONTokener jsonTokener = new JSONTokener(jsonString);
		try {
			JSONArray dataArray = ((JSONObject) jsonTokener.nextValue()).getJSONObject("result").getJSONArray("data");
			for (int i = 0; i < dataArray.length(); i++) {
				// Elements for which the simple-data parser returns null are skipped rather than
				// stored.
				MyMedicine myMedicine = MyMedicine.parseMyMedicineSimpleData(dataArray.getJSONObject(i));
				if (myMedicine != null)
					result.add(myMedicine);
			}

		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:",
					Log.getStackTraceString(e));
		} catch (Exception e) {
			LogUtilBase.LogD("Exception:",
					Log.getStackTraceString(e));
		}

		return result;
	}
	
	
	/**
	 * 解析我的饮食
	 * 
	 * @param jsonString
	 * @return
	 */
	public static MyFoodManagerWrite parseJsonMyFoodManageWrite(String jsonString) {
		MyFoodManagerWrite result = new MyFoodManagerWrite();
		if (jsonString == null || jsonString.length() == 0)
			return result;

		JSONTokener json = new JSONTokener(jsonString);
		try {
			// The whole "data" array goes to a single parse call that builds one object. A failure
			// keeps the default object created above.
			JSONArray dataArray = ((JSONObject) json.nextValue()).getJSONObject("result").getJSONArray("data");
			result = MyFoodManagerWrite.parseFoodManageWrite(dataArray);
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:",
					Log.getStackTraceString(e));
		} catch (Exception e) {
			LogUtilBase.LogD("Exception:",
					Log.getStackTraceString(e));
		}

		return result;
	}
	
	
	/**
	 * 解析我的血糖
	 * 
	 * @param jsonString
	 * @return
	 */
	public static ArrayList<MyBlood> parseJsonMyBloodList(String jsonString) {
		ArrayList<MyBlood> result = new ArrayList<MyBlood>();
		if (jsonString == null || jsonString.length() == 0)
			return result;

		JSONTokener json = new JSONTokener(jsonString);
		try {
			JSONArray dataArray = ((JSONObject) json.nextValue()).getJSONObject("result").getJSONArray("data");
			for (int i = 0; i < dataArray.length(); i++) {
				// Null items are filtered out, as in the other "my" record lists.
				MyBlood myBlood = MyBlood.parseMyBloodSimpleData(dataArray.getJSONObject(i));
				if (myBlood != null)
					result.add(myBlood);
			}

		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:",
					Log.getStackTraceString(e));
		} catch (Exception e) {
			LogUtilBase.LogD("Exception:",
					Log.getStackTraceString(e));
		}

		return result;
	}
	
	
	
	/**
	 * 解析我的计步记录
	 * 
	 * @param jsonString
	 * @return
	 */
	public static ArrayList<MyPedometer> parseJsonMyPedometerDataList(String jsonString) {
		ArrayList<MyPedometer> result = new ArrayList<MyPedometer>();
		if (jsonString == null || jsonString.length() == 0)
			return result;

		JSONTokener json = new JSONTokener(jsonString);
		try {
			JSONArray dataArray = ((JSONObject) json.nextValue()).getJSONObject("result").getJSONArray("data");
			for (int i = 0; i < dataArray.length(); i++) {
				// Each element is parsed as a detail record, and null results are left out of the
				// list.
				MyPedometer myPedometer = MyPedometer.parseMyPedometerDataDetail(dataArray.getJSONObject(i));
				if (myPedometer != null)
					result.add(myPedometer);
			}

		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:",
					Log.getStackTraceString(e));
		} catch (Exception e) {
			LogUtilBase.LogD("Exception:",
					Log.getStackTraceString(e));
		}

		return result;
	}
	
	
	/**
	 * 解析我的血压
	 * 
	 * @param jsonString
	 * @return
	 */
	public static ArrayList<MyBloodPressure> parseJsonMyBloodPressureList(String jsonString) {
		ArrayList<MyBloodPressure> result = new ArrayList<MyBloodPressure>();
		if (jsonString == null || jsonString.length() == 0)
			return result;

		JSONTokener json = new JSONTokener(jsonString);
		try {
			JSONArray dataArray = ((JSONObject) json.nextValue()).getJSONObject("result").getJSONArray("data");
			for (int i = 0; i < dataArray.length(); i++) {
				// Null results are skipped, so an element that fails to parse does not leave a
				// hole in the list.
				MyBloodPressure myBloodPressure = MyBloodPressure.parseMyBloodPressureSimpleData(dataArray.getJSONObject(i));
				if (myBloodPressure != null)
					result.add(myBloodPressure);
			}

		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:",
					Log.getStackTraceString(e));
		} catch (Exception e) {
			LogUtilBase.LogD("Exception:",
					Log.getStackTraceString(e));
		}

		return result;
	}
	
	
	
	/**
	 * 消息数据解析
	 * @param jsonObject
	 * @return
	 */
	public static ArrayList<CustomMessage> parseJsonCustomMessageList(JSONObject jsonObject) {
		// Takes an already-parsed object rather than a string, so there is no empty-input guard
		// here.
		ArrayList<CustomMessage> result = new ArrayList<CustomMessage>();
		try {
			// A single lastgettime value is read once and stamped onto every message parsed below.
			long lastgettimeSeconds = UtilityBase.parseJsonKeyLong(jsonObject, "lastgettime");
			// A missing "msg" key throws JSONException. The caught error then returns an empty
			// list, or the messages added before the failure.
			JSONArray jsonArray = jsonObject.getJSONArray("msg");
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// Messages that the parser returns as null are skipped and receive no
					// timestamp.
					CustomMessage customMessage = CustomMessage.parseCustomMessage(jsonArray.getJSONObject(i));
					if (customMessage != null) {
						customMessage.lastgettime = lastgettimeSeconds;
						result.add(customMessage);
					}
				}
			}
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:",
					Log.getStackTraceString(e));
		}

		return result;
	}
	
	
	/**
	 * 解析OrderDoctorList
	 * 
	 * @param jsonString
	 * @return
	 */
	public static ArrayList<OrderDoctor> parseOrderDoctorList(String jsonString) {
		ArrayList<OrderDoctor> result = new ArrayList<OrderDoctor>();
		if (jsonString == null || jsonString.length() == 0)
			return result;

		JSONTokener jsonTokener = new JSONTokener(jsonString);
		try {
			// Uses the result → data array. Each element goes through OrderDoctor's parser and is
			// added without a null check.
			JSONArray dataArray = ((JSONObject) jsonTokener.nextValue()).getJSONObject("result").getJSONArray("data");
			for (int i = 0; i < dataArray.length(); i++) {
				result.add(OrderDoctor.parseDoctorListItem(dataArray.getJSONObject(i)));
			}

		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:",
					Log.getStackTraceString(e));
		} catch (Exception e) {
			LogUtilBase.LogD("Exception:",
					Log.getStackTraceString(e));
		}

		return result;
	}
	
	/**
	 * 解析历史预约记录
	 * 
	 * @param jsonString
	 * @return
	 */
	public static ArrayList<HistoryDoctor> parseHistoryDoctorList(String jsonString) {
		ArrayList<HistoryDoctor> result = new ArrayList<HistoryDoctor>();
		if (jsonString == null || jsonString.length() == 0)
			return result;

		JSONTokener jsonTokener = new JSONTokener(jsonString);
		try {
			JSONArray dataArray = ((JSONObject) jsonTokener.nextValue()).getJSONObject("result").getJSONArray("data");
			for (int i = 0; i < dataArray.length(); i++) {
				// Same envelope as the order list, but elements are built by HistoryDoctor's
				// parser.
				result.add(HistoryDoctor.parseDoctorListItem(dataArray.getJSONObject(i)));
			}

		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:",
					Log.getStackTraceString(e));
		} catch (Exception e) {
			LogUtilBase.LogD("Exception:",
					Log.getStackTraceString(e));
		}

		return result;
	}
	
	
	/**
	 * 获取医生列表
	 * 
	 * @param jsonString
	 * @return
	 */
	public static ArrayList<OrderDoctorDetail> parseOrderDetailDoctorList(String jsonString) {
		ArrayList<OrderDoctorDetail> result = new ArrayList<OrderDoctorDetail>();
		if (jsonString == null || jsonString.length() == 0)
			return result;

		JSONTokener jsonTokener = new JSONTokener(jsonString);
		try {
			JSONArray dataArray = ((JSONObject) jsonTokener.nextValue()).getJSONObject("result").getJSONArray("data");
			for (int i = 0; i < dataArray.length(); i++) {
				// Builds detail entries from result → data. A failure mid-array returns the
				// entries added so far.
				result.add(OrderDoctorDetail.parseOrderDetailDoctorListItem(dataArray.getJSONObject(i)));
			}

		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:",
					Log.getStackTraceString(e));
		} catch (Exception e) {
			LogUtilBase.LogD("Exception:",
					Log.getStackTraceString(e));
		}

		return result;
	}
	
	
	/**
	 * 获取医生列表
	 * 
	 * @param jsonString
	 * @return
	 */
	public static ArrayList<MyOrderDoctor> parseMyOrderDetailDoctorList(String jsonString) {
		ArrayList<MyOrderDoctor> result = new ArrayList<MyOrderDoctor>();
		if (jsonString == null || jsonString.length() == 0)
			return result;

		JSONTokener jsonTokener = new JSONTokener(jsonString);
		try {
			JSONArray dataArray = ((JSONObject) jsonTokener.nextValue()).getJSONObject("result").getJSONArray("data");
			for (int i = 0; i < dataArray.length(); i++) {
				// Elements become MyOrderDoctor items. Each is added without a null check.
				result.add(MyOrderDoctor.parseMyOrderDetailDoctorListItem(dataArray.getJSONObject(i)));
			}

		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:",
					Log.getStackTraceString(e));
		} catch (Exception e) {
			LogUtilBase.LogD("Exception:",
					Log.getStackTraceString(e));
		}

		return result;
	}
	
	
	/**
	 * 预约医生
	 * 
	 * @param jsonString
	 * @return
	 */
	public static OrderDoctorDetail parseOrderDetailDoctorTime(String jsonString) {
		// The default OrderDoctorDetail is returned for empty input or any failure, so the result
		// is never null here.
		OrderDoctorDetail result = new OrderDoctorDetail();
		if (jsonString == null || jsonString.length() == 0)
			return result;

		JSONTokener jsonTokener = new JSONTokener(jsonString);
		try {
			// Unlike the list parsers, "data" is read as a single object here, not as an array.
			JSONObject dataObj = ((JSONObject) jsonTokener.nextValue()).getJSONObject("result").getJSONObject("data");
			result = OrderDoctorDetail.parseOrderDetailDoctorTime(dataObj);
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:",
					Log.getStackTraceString(e));
		} catch (Exception e) {
			LogUtilBase.LogD("Exception:",
					Log.getStackTraceString(e));
		}

		return result;
	}
}
