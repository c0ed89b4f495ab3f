/*
 * Sends the app's HTTP requests to its backend and turns each raw response into a typed result for
 * the caller. Each public static request method builds a URL, and for posts a JSON body, through
 * Setting. It registers a RequestContext under an Integer key with the inherited
 * makeRequestContext and queues a new WebRequest with the singleton as listener. When the transfer
 * ends, RequestComplete or RequestError looks the key up in the inherited mContextMap, picks a
 * parser by the context's data type code, calls the original source back and removes the entry.
 * Most methods check reachability first and, when offline, report the error at once without
 * registering anything.
 */
package com.zalvilix.app360.core;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.zalvilix.app360.data.db.HistoryDoctor;
import com.zalvilix.app360.data.db.MyBlood;
import com.zalvilix.app360.data.db.MyBloodPressure;
import com.zalvilix.app360.data.db.MyFoodManagerWrite;
import com.zalvilix.app360.data.db.MyIntegration;
import com.zalvilix.app360.data.db.MyMedicine;
import com.zalvilix.app360.data.db.MyOrderDoctor;
import com.zalvilix.app360.data.db.MyPedometer;
import com.zalvilix.app360.data.db.MySosNumber;
import com.zalvilix.app360.data.db.MyXueTong;
import com.zalvilix.app360.data.db.MyXueZhi;
import com.zalvilix.app360.data.db.OrderDoctor;
import com.zalvilix.app360.data.db.OrderDoctorDetail;
import com.zalvilix.app360.data.model.UpdateDataType;
import com.zalvilix.app360.data.net.BloodDetail;
import com.zalvilix.app360.data.net.BloodReportDetail;
import com.zalvilix.app360.data.net.DoctorCity;
import com.zalvilix.app360.data.net.DoctorHaveList;
import com.zalvilix.app360.data.net.DoctorInfo;
import com.zalvilix.app360.data.net.DoctorListItem;
import com.zalvilix.app360.data.net.EvaluateDoctorInfo;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.data.net.MyRecord;
import com.zalvilix.app360.data.net.MyReport;
import com.zalvilix.app360.data.net.Store;
import com.zalvilix.app360.data.net.UserSource;
import com.zalvilix.app360.data.net.VersionInfo;
import com.zalvilix.app360.data.net.ZixunComment;
import com.zalvilix.app360.service.AppService;
import com.zalvilix.lib.config.AppManager;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.core.WebApiBase;
import com.zalvilix.lib.core.WebRequest;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.Reachability;
import com.zalvilix.lib.utils.StringUtilBase;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that serves as both request issuer and AsyncRequest listener. Every WebRequest queued
 * here reports back to this one object, which then uses mContextMap to find the caller that
 * started the request.
 */
public class WebApi extends WebApiBase implements AsyncRequest {

	/**
	 * Created lazily by getInstance and kept for the life of the process, so every queued request
	 * shares one listener and one context map.
	 */
	private static WebApi mInstance = null;

	/**
	 * Private so that getInstance makes the only instance; callers use the static request methods
	 * and never hold the object themselves.
	 */
	private WebApi() {
	}

	/**
	 * Returns the shared instance, creating it on the first call; each later call returns that
	 * same object.
	 */
	public static WebApi getInstance() {
		if (mInstance == null) {
			mInstance = new WebApi();
		}
		return mInstance;
	}

	/**
	 * Queues a request without a body. The Integer key from makeRequestContext is passed as o;
	 * because RequestComplete and RequestError look up the object they receive in mContextMap,
	 * that key is what ties the response back to its registered context. A fresh WebRequest is
	 * created for each call.
	 */
	private static void queue(String url, Object o) {
		WebApi instance = getInstance();
		WebRequest rq = new WebRequest("WEB");
		rq.queue(url, instance, o);
	}

	/**
	 * Body-carrying variant: o is the JSON string to send and flag is the context key. The
	 * argument order given to rq.queue differs from the bodiless overload, with the body placed
	 * before the listener, so the two overloads must not be swapped.
	 */
	private static void queue(String url, Object o, Object flag) {
		WebApi instance = getInstance();
		WebRequest rq = new WebRequest("WEB");
		rq.queue(url, o, instance, flag);
	}

	/**
	 * Receives the key given to queue and the raw response bytes. A key missing from mContextMap,
	 * for example one already answered, is ignored. A type code matched by no branch below
	 * delivers nothing to the source, but its entry is still removed afterwards.
	 */
	@Override
	public void RequestComplete(Object object, Object data) {
		if (mContextMap.containsKey(object)) {
			RequestContext rq = mContextMap.get(object);
			AsyncRequest source = rq.getSource();
			// The code stored by makeRequestContext alone selects the parser. For example, a
			// request registered with 404 comes back as ArrayList<DoctorHaveList>, and one
			// registered with 100 or 10 comes back as a JsonResult.
			int dataTypeBase = rq.getWebDataTypeBase();
			try {
				// Decoded once for every branch, including those that pass on the raw bytes
				// instead. If data is not a byte[], the cast throws and the catch below turns it
				// into a RequestError.
				String json = StringUtilBase.bytesToString(((byte[]) data));
				// Hands back whatever parseJSONObject yields, typed only as Object, so the
				// receiver has to cast it; postDataReturnObj and postOrderOpenDoctorList register
				// this code.
				if (dataTypeBase == 101) {
					Object jsonObject = JsonParser.parseJSONObject(json);
					source.RequestComplete(rq.getObjFlag(), jsonObject);
				}
				else if (dataTypeBase == 100) {
					// Codes 100, 10, 301, 408, 409, 410, 1100, the 12xx codes and most 13xx codes
					// all arrive as a JsonResult, so the receiver tells them apart only by the
					// flag it passed in.
					JsonResult result = JsonParser.parseJsonResult(json);
					source.RequestComplete(rq.getObjFlag(), result);
				}
				else if (dataTypeBase == 103) {
					VersionInfo version = JsonParser.parseJsonVersion(json);
					source.RequestComplete(rq.getObjFlag(), version);
				}
				else if (dataTypeBase == 105) {
					UserSource s_source = JsonParser.parseUserSource(json);
					source.RequestComplete(rq.getObjFlag(), s_source);
				}
				else if (dataTypeBase == 10) {
					JsonResult result = JsonParser.parseJsonResult(json);
					source.RequestComplete(rq.getObjFlag(), result);
				}
				else if (dataTypeBase == 13) {
					// The response to getAppRegister is passed on as raw JSON text; the receiver
					// parses it.
					source.RequestComplete(rq.getObjFlag(), json);
				}
				else if (dataTypeBase == 11 || dataTypeBase == 12 || dataTypeBase == 14 || dataTypeBase == 15 || dataTypeBase == 16 || dataTypeBase == 300) {
					// These codes also deliver the unparsed text. Code 13 has its own branch above
					// with the same behaviour, so changing one of them does not change the other.
					source.RequestComplete(rq.getObjFlag(), json);
				}
				else if (dataTypeBase == 104) {
					MyReport report = JsonParser.parseMyBloodReport(json);
					source.RequestComplete(rq.getObjFlag(), report);
				}
				else if (dataTypeBase == 200) {
					// Unlike most branches, this one passes the RequestContext itself instead of
					// its flag, together with the original bytes. The receiver can then read
					// values stored on the context, such as the "cache" value set in
					// getAllCacheData.
					source.RequestComplete(rq, data);
				}
				else if (dataTypeBase == 500) {
					// Stays null unless the envelope parsed and its code equals CODE_SUCCESS, so
					// the caller gets null for a null envelope or any other code. Only result.data
					// is parsed into the list.
					ArrayList<MySosNumber> sosNumberList = null;
					JsonResult result = JsonParser.parseJsonResult(json);
					if (result != null && result.code == JsonResult.CODE_SUCCESS) {
						sosNumberList = JsonParser.parseSosNumberList(result.data);
					}
					source.RequestComplete(rq.getObjFlag(), sosNumberList);
				}
				// 血糖详情
				else if (dataTypeBase == 400) {
					// Code 400, registered by getMyBloodDetail, yields a single BloodDetail rather
					// than a list.
					BloodDetail report = JsonParser.parseMyBloodDetail(json);
					source.RequestComplete(rq.getObjFlag(), report);
				}
				// 咨询评论数据
				else if (dataTypeBase == 401) {
					// Comments come back as a LinkedList, not the ArrayList used by the other list
					// branches.
					LinkedList<ZixunComment> comments = JsonParser.parseZixunCommentList(json);
					source.RequestComplete(rq.getObjFlag(), comments);
				}
				// feedback
				else if (dataTypeBase == 600) {
					String rs = JsonParser.parseFeedResult(json);
					source.RequestComplete(rq.getObjFlag(), rs);
				}
				// 宝典文章
				else if (dataTypeBase == 700) {
					// Like code 200, this passes the context so the receiver can read the "cache"
					// value that getBaodianNewsList stored on it.
					source.RequestComplete(rq, data);
				}
				// 宝典文章 详情
				else if (dataTypeBase == 701) {
					// The detail request stores its value under "news_cache" instead of "cache",
					// so the receiver must read that key for this code.
					source.RequestComplete(rq, data);
				}
				// 宝典文章 相册
				else if (dataTypeBase == 702) {
					// The gallery request stores "cache" on the context, the same key the news
					// list uses.
					source.RequestComplete(rq, data);
				}
				// 咨询未读条数
				else if (dataTypeBase == 301) {
					JsonResult result = JsonParser.parseJsonResult(json);
					source.RequestComplete(rq.getObjFlag(), result);
				}
				// 商城
				else if (dataTypeBase == 402) {
					// The result is a list of Store objects despite the variable name.
					ArrayList<Store> comments = JsonParser.parseStoreList(json);
					source.RequestComplete(rq.getObjFlag(), comments);
				}
				// 我的记录
				else if (dataTypeBase == 800) {
					// Parsed by MyRecord's own static method rather than JsonParser.
					MyRecord report = MyRecord.parse(json);
					source.RequestComplete(rq.getObjFlag(), report);
				}
				// 我的血糖报告详情
				else if (dataTypeBase == 403) {
					// Parsed straight from the raw bytes as a stream rather than from the json
					// string decoded above, so any change to the text decoding does not affect
					// this branch.
					BloodReportDetail reportDetail = BloodReportDetail.parse(new ByteArrayInputStream(((byte[]) data)));
					source.RequestComplete(rq.getObjFlag(), reportDetail);
				}

				// sos 上传记录
				else if (dataTypeBase == 501) {
					source.RequestComplete(rq.getObjFlag(), json);
				}
				// 我的医生列表
				else if (dataTypeBase == 404) {
					ArrayList<DoctorHaveList> myDoctList = JsonParser.parseDoctorHaveList(json);
					source.RequestComplete(rq.getObjFlag(), myDoctList);
				}
				// 获取城市列表
				else if (dataTypeBase == 405) {
					ArrayList<DoctorCity> comments = JsonParser.parseDoctorCityList(json);
					source.RequestComplete(rq.getObjFlag(), comments);
				}
				// 某城市的医生列表
				else if (dataTypeBase == 406) {
					ArrayList<DoctorListItem> doctList = JsonParser.parseDoctorList(json);
					source.RequestComplete(rq.getObjFlag(), doctList);
				}
				// 获取优惠券列表
				else if (dataTypeBase == 1301) {
					ArrayList<MyIntegration> doctList = JsonParser.parseCouponList(json);
					source.RequestComplete(rq.getObjFlag(), doctList);
				}
				// 医生详情
				else if (dataTypeBase == 407) {
					DoctorInfo doctorInfo = DoctorInfo.parseDoctorInfo(json);
					source.RequestComplete(rq.getObjFlag(), doctorInfo);
				}
				// 咨询医生订单
				else if (dataTypeBase == 408) {
					JsonResult result = JsonParser.parseJsonResult(json);
					source.RequestComplete(rq.getObjFlag(), result);
				}
				// 咨询医生订单通知
				else if (dataTypeBase == 409) {
					JsonResult result = JsonParser.parseJsonResult(json);
					source.RequestComplete(rq.getObjFlag(), result);
				}
				/**
				 * 用药数据解析
				 */
				else if (dataTypeBase == 1000) {
					// Codes 1000 and 999 use the same parser and differ only in which request
					// registered them, current or history.
					ArrayList<MyMedicine> MyMedicinList = JsonParser.parseJsonMyMedicineList(json);
					source.RequestComplete(rq.getObjFlag(), MyMedicinList);
				}
				/**
				 * 历史用药数据解析
				 */
				else if (dataTypeBase == 999) {
					ArrayList<MyMedicine> MyMedicinList = JsonParser.parseJsonMyMedicineList(json);
					source.RequestComplete(rq.getObjFlag(), MyMedicinList);
				}
				/**
				 * 饮食管理数据回调
				 */
				else if (dataTypeBase == 1001) {
					// The food data arrives as a single MyFoodManagerWrite object, not a list.
					MyFoodManagerWrite foodManageData = JsonParser.parseJsonMyFoodManageWrite(json);
					source.RequestComplete(rq.getObjFlag(), foodManageData);
				}
				// 血糖数据
				else if (dataTypeBase == 1002) {
					ArrayList<MyBlood> bloodList = JsonParser.parseJsonMyBloodList(json);
					source.RequestComplete(rq.getObjFlag(), bloodList);
				}
				// 运动数据
				else if (dataTypeBase == 1003) {
					ArrayList<MyPedometer> myPedometerList = JsonParser.parseJsonMyPedometerDataList(json);
					source.RequestComplete(rq.getObjFlag(), myPedometerList);
				}
				//血压数据
				else if (dataTypeBase == 1004) {
					ArrayList<MyBloodPressure> myPedometerList = JsonParser.parseJsonMyBloodPressureList(json);
					source.RequestComplete(rq.getObjFlag(), myPedometerList);
				}
				//获取消息
				else if (dataTypeBase == 1100) {
					JsonResult result = JsonParser.parseJsonResult(json);
					source.RequestComplete(rq.getObjFlag(), result);
				}
				//医生详情上的关注功能
				else if (dataTypeBase == 410) {
					JsonResult result = JsonParser.parseJsonResult(json);
					source.RequestComplete(rq.getObjFlag(), result);
				}
				//提交订单接口
				else if (dataTypeBase == 1200) {
					JsonResult result = JsonParser.parseJsonResult(json);
					source.RequestComplete(rq.getObjFlag(), result);
				}
				//订单提交成功后调用通知接口
				else if (dataTypeBase == 1201) {
					JsonResult result = JsonParser.parseJsonResult(json);
					source.RequestComplete(rq.getObjFlag(), result);
				}
				//删除饮食图片
				else if (dataTypeBase == 1202) {
					JsonResult result = JsonParser.parseJsonResult(json);
					source.RequestComplete(rq.getObjFlag(), result);
				}
				//修改昵称及地区
				else if (dataTypeBase == 1204) {
					JsonResult result = JsonParser.parseJsonResult(json);
					source.RequestComplete(rq.getObjFlag(), result);
				}
				//修改手机号是发送验证码
				else if (dataTypeBase == 1205) {
					JsonResult result = JsonParser.parseJsonResult(json);
					source.RequestComplete(rq.getObjFlag(), result);
				}
				//修改手机号时提交手机号和验证码到服务器
				else if (dataTypeBase == 1206) {
					JsonResult result = JsonParser.parseJsonResult(json);
					source.RequestComplete(rq.getObjFlag(), result);
				}
				//修改密码
				else if (dataTypeBase == 1207) {
					JsonResult result = JsonParser.parseJsonResult(json);
					source.RequestComplete(rq.getObjFlag(), result);
				}
				/**
				 * 私人医生列表
				 */
				else if (dataTypeBase == 1300) {
					// Private doctor lists reuse the parser of code 406, so both produce
					// DoctorListItem entries.
					ArrayList<DoctorListItem> doctList = JsonParser.parseDoctorList(json);
					source.RequestComplete(rq.getObjFlag(), doctList);
				}
				// 心情服务器数据
				else if (dataTypeBase == 1302) {
					JsonResult result = JsonParser.parseJsonResult(json);
					source.RequestComplete(rq.getObjFlag(), result);
				}
				else if (dataTypeBase == 1318) {
					JsonResult result = JsonParser.parseJsonResult(json);
					source.RequestComplete(rq.getObjFlag(), result);
				}
				// 医生详情
				else if (dataTypeBase == 1303) {
					// Same parser as code 407; getDoctorDetailList registers this code.
					DoctorInfo doctorInfo = DoctorInfo.parseDoctorInfo(json);
					source.RequestComplete(rq.getObjFlag(), doctorInfo);
				}
				// 我的医生列表
				else if (dataTypeBase == 1304) {
					ArrayList<OrderDoctor> doctList = JsonParser.parseOrderDoctorList(json);
					source.RequestComplete(rq.getObjFlag(), doctList);
				}
				// 订单预约医生列表
				else if (dataTypeBase == 1305) {
					ArrayList<OrderDoctorDetail> doctList = JsonParser.parseOrderDetailDoctorList(json);
					source.RequestComplete(rq.getObjFlag(), doctList);
				}
				// 医生时间
				else if (dataTypeBase == 1308) {
					// Code 1308 yields a single OrderDoctorDetail holding the doctor's time data,
					// not the list that code 1305 yields.
					OrderDoctorDetail doctorInfo = JsonParser.parseOrderDetailDoctorTime(json);
					source.RequestComplete(rq.getObjFlag(), doctorInfo);
				}
				// 评论
				else if (dataTypeBase == 1307) {
					JsonResult result = JsonParser.parseJsonResult(json);
					source.RequestComplete(rq.getObjFlag(), result);
				}
				// 我的预约医生订单
				else if (dataTypeBase == 1306) {
					ArrayList<MyOrderDoctor> doctList = JsonParser.parseMyOrderDetailDoctorList(json);
					source.RequestComplete(rq.getObjFlag(), doctList);
				}
				// 预约医生订单
				else if (dataTypeBase == 1309) {
					JsonResult result = JsonParser.parseJsonResult(json);
					source.RequestComplete(rq.getObjFlag(), result);
				}
				else if (dataTypeBase == 1310) {
					JsonResult result = JsonParser.parseJsonResult(json);
					source.RequestComplete(rq.getObjFlag(), result);
				}
				else if (dataTypeBase == 1311) {
					JsonResult result = JsonParser.parseJsonResult(json);
					source.RequestComplete(rq.getObjFlag(), result);
				}
				else if (dataTypeBase == 1317) {
					JsonResult result = JsonParser.parseJsonResult(json);
					source.RequestComplete(rq.getObjFlag(), result);
				}
				// 历史咨询
				else if (dataTypeBase == 1312) {
					ArrayList<HistoryDoctor> doctList = JsonParser.parseHistoryDoctorList(json);
					source.RequestComplete(rq.getObjFlag(), doctList);
				}
				// 关闭医生服务
				else if (dataTypeBase == 1313) {
					JsonResult result = JsonParser.parseJsonResult(json);
					source.RequestComplete(rq.getObjFlag(), result);
				}
				else if (dataTypeBase == 1320) {
					JsonResult result = JsonParser.parseJsonResult(json);
					source.RequestComplete(rq.getObjFlag(), result);
				}
				else if (dataTypeBase == 1319) {
					JsonResult result = JsonParser.parseJsonResult(json);
					source.RequestComplete(rq.getObjFlag(), result);
				}
				else if (dataTypeBase == 1314) {
					// Parsed by EvaluateDoctorInfo's own method, separate from the DoctorInfo
					// parser used for 407 and 1303.
					EvaluateDoctorInfo doctorInfo = EvaluateDoctorInfo.parseDoctorInfo(json);
					source.RequestComplete(rq.getObjFlag(), doctorInfo);
				}
				else if (dataTypeBase == 1315) {
					JsonResult result = JsonParser.parseJsonResult(json);
					source.RequestComplete(rq.getObjFlag(), result);
				}
				else if (dataTypeBase == 1316) {
					JsonResult result = JsonParser.parseJsonResult(json);
					source.RequestComplete(rq.getObjFlag(), result);
				}
			}
			catch (Exception ex) {
				// Any exception from decoding, parsing or the source's own RequestComplete lands
				// here and becomes one RequestError with id 0 and an empty message. A source whose
				// callback throws therefore also receives this error call.
				ex.printStackTrace();
				source.RequestError(rq.getObjFlag(), 0, "");
			}
			// Removed on both the success and the failure paths, so each key is answered at most
			// once; a repeated callback for the same key fails the containsKey check above.
			mContextMap.remove(object);
		}
	}

	/**
	 * Passes transport errors reported by WebRequest on to the source registered under the key,
	 * then forgets the key.
	 */
	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		if (mContextMap.containsKey(object)) {
			RequestContext rq = mContextMap.get(object);
			AsyncRequest source = rq.getSource();
			// With no source to notify, the entry is only dropped so that the map does not keep
			// it.
			if (source == null) {
				mContextMap.remove(object);
				return;
			}
			int dataTypeBase = rq.getWebDataTypeBase();
			// The same four codes that get the context in RequestComplete also get it here, so
			// their receivers handle both outcomes with the same argument type. The offline paths
			// of getAllCacheData and the Baodian methods follow the same pattern.
			if (dataTypeBase == 200 || dataTypeBase == 700 || dataTypeBase == 701 || dataTypeBase == 702) {
				source.RequestError(rq, errorId, errorMessage);
			}
			else {
				source.RequestError(rq.getObjFlag(), errorId, errorMessage);
			}
			mContextMap.remove(object);
		}
	}

	// 取得返回后的json 转为Object
	public static void postDataReturnObj(String url, String jsonImage, AsyncRequest source, Object flag) {
		// When offline, the error goes to the caller at once with its flag, id 0 and a null
		// message, and nothing is registered or queued. Otherwise jsonImage is posted unchanged
		// and the reply is delivered as the Object from parseJSONObject (code 101).
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}

		Integer i = makeRequestContext(url, 101, source, flag);
		queue(url, jsonImage, i);
	}

	// 取得返回后的json 转为JsonResult类
	public static void postDataReturnJson(String url, String jsonImage, AsyncRequest source, Object flag) {
		// Same flow as postDataReturnObj, but registered with code 100, so the reply reaches the
		// caller as a JsonResult.
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}

		Integer i = makeRequestContext(url, 100, source, flag);
		queue(url, jsonImage, i);
	}

	/**
	 * Builds one upload body from the food, medicine and pedometer arrays plus the single blood
	 * reading whose time flag equals bloodTimeFlag. The same Context serves for the network check
	 * and for every database read below.
	 */
	public static void postUpdateYujingCommitData(long bloodTimeFlag, AsyncRequest source, Object flag) {
		Context context = AppManager.getAppManager().currentActivity();
		if (!Reachability.checkNetwork(context)) {
			source.RequestError(flag, 0, null);
			return;
		}
		String url = Setting.getUpdateDataUrl();
		String jsonImage = "";
		JSONObject jsonObj = new JSONObject();
		try {
			// Each array is added only when it is non-null and non-empty, so a key appears only
			// for types with something to send. For example, with no food rows the body simply has
			// no "myFoods" key.
			JSONArray foodManagerJsonArray = MyFoodManagerWrite.getMyFoodManagerUpdateDataJson(context);
			if (foodManagerJsonArray != null && foodManagerJsonArray.length() > 0)
				jsonObj.put("myFoods", foodManagerJsonArray);

			JSONArray medicineJsonArray = MyMedicine.getMyMedicineUpdateDataJson(context, false);
			if (medicineJsonArray != null && medicineJsonArray.length() > 0)
				jsonObj.put("myMedicines", medicineJsonArray);

			JSONArray pedometerJsonArray = MyPedometer.getMyPedometerUpdateDataJson(context, false);
			if (pedometerJsonArray != null && pedometerJsonArray.length() > 0)
				jsonObj.put("myPedometers", pedometerJsonArray);

			// 只上传指定时间标记的血糖数据
			MyBlood newBlood = MyBlood.getMyBloodByTimeFlag(context, bloodTimeFlag);
			// Uses the single-record helper on the reading fetched above, rather than
			// getMyBloodUpdateDataJson as postUpdateAllData does.
			JSONArray bloodJsonArray = MyBlood.getMyBloodSimpleUpdateDataJson(context, newBlood);
			if (bloodJsonArray != null && bloodJsonArray.length() > 0)
				jsonObj.put("myBloods", bloodJsonArray);

			jsonImage = jsonObj.toString();
		}
		catch (JSONException e) {
			LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
		}
		LogUtilBase.LogD("update data", jsonImage);
		// Posted to the default update URL and answered as a JsonResult (code 100).
		Integer i = makeRequestContext(url, 100, source, flag);
		queue(url, jsonImage, i);
	}

	/**
	 * Uploads one record chosen by its runtime type. The first matching instanceof branch decides
	 * the JSON key and, for some types, the URL. An object that matches no branch leaves jsonObj
	 * empty, so "{}" is posted to the default update URL.
	 */
	public static void postUpdateSimpleData(Object updateDataObject, AsyncRequest source, Object flag) {
		Context context = AppManager.getAppManager().currentActivity();
		if (!Reachability.checkNetwork(context)) {
			source.RequestError(flag, 0, null);
			return;
		}
		String url = Setting.getUpdateDataUrl();
		String jsonImage = "";
		JSONObject jsonObj = new JSONObject();
		try {
			if (updateDataObject instanceof MyMedicine) {
				MyMedicine myMedicine = (MyMedicine) updateDataObject;
				JSONArray medicineJsonArray = MyMedicine.getMyMedicineSimpleUpdateDataJson(context, myMedicine);
				if (medicineJsonArray != null && medicineJsonArray.length() > 0)
					jsonObj.put("myMedicines", medicineJsonArray);
			}
			else if (updateDataObject instanceof MyPedometer) {
				MyPedometer myPedometer = (MyPedometer) updateDataObject;
				JSONArray pedometerJsonArray = MyPedometer.getMyPedometerSimpleUpdateDataJson(context, myPedometer);
				if (pedometerJsonArray != null && pedometerJsonArray.length() > 0)
					jsonObj.put("myPedometers", pedometerJsonArray);
			}
			else if (updateDataObject instanceof MyBlood) {
				MyBlood myBlood = (MyBlood) updateDataObject;
				JSONArray bloodFoodManagerJsonArray = MyBlood.getMyBloodSimpleUpdateDataJson(context, myBlood);
				if (bloodFoodManagerJsonArray != null && bloodFoodManagerJsonArray.length() > 0)
					jsonObj.put("myBloods", bloodFoodManagerJsonArray);
			}
			else if (updateDataObject instanceof MyFoodManagerWrite) {
				MyFoodManagerWrite myFoodManagerWrite = (MyFoodManagerWrite) updateDataObject;
				JSONArray myFoodManagerJsonArray = MyFoodManagerWrite.getMyFoodManagerSimpleUpdateDataJson(context, myFoodManagerWrite);
				if (myFoodManagerJsonArray != null && myFoodManagerJsonArray.length() > 0) {
					jsonObj.put("myFoods", myFoodManagerJsonArray);
					// The URL switches to the food description endpoint only when there is
					// something to send; with an empty array the default update URL is kept.
					url = Setting.upLoadfoodDesUrl();
				}
			}
			else if (updateDataObject instanceof MyRecord) {
				MyRecord mMyRecord = (MyRecord) updateDataObject;
				JSONObject myRecordJsonObj = MyRecord.getMyRecordJosn(mMyRecord);
				// The "myRecord" key is left out when getMyRecordJosn returns null, but the record
				// URL below is used either way.
				if (myRecordJsonObj != null) {
					jsonObj.put("myRecord", myRecordJsonObj);
				}
				url = Setting.getUpdateRecordUrl();
			}
			else if (updateDataObject instanceof MySosNumber) {
				MySosNumber mySosNumber = (MySosNumber) updateDataObject;
				JSONArray mySosNumberJsonArray = MySosNumber.getMySosNumberSimpleUpdateDataJson(context, mySosNumber);
				if (mySosNumberJsonArray != null && mySosNumberJsonArray.length() > 0)
					jsonObj.put("mySosNumbers", mySosNumberJsonArray);
			}
			else if(updateDataObject instanceof MyBloodPressure){
				MyBloodPressure mMyBloodPressure = (MyBloodPressure) updateDataObject;
				JSONArray myBloodPressureJsonArray = MyBloodPressure.getMyBloodPressureSimpleUpdateDataJson(context, mMyBloodPressure);
				if (myBloodPressureJsonArray != null && myBloodPressureJsonArray.length() > 0)
					jsonObj.put("myBloodPressures", myBloodPressureJsonArray);
			}

			else if (updateDataObject instanceof MyXueTong) {
				MyXueTong myXueTong = (MyXueTong) updateDataObject;
				JSONArray myXueTongJsonArrsy = MyXueTong.getMyXueTongSimpleUpdateDataJson(context, myXueTong);
				if (myXueTongJsonArrsy != null && myXueTongJsonArrsy.length() > 0) {
					jsonObj.put("myXueTong", myXueTongJsonArrsy);
				}
				// As with MyRecord and MyXueZhi, the endpoint switches even when the array is
				// empty, unlike the food branch, which switches only when data exists.
				url = Setting.postXuetongDataUrl();
			}

			else if (updateDataObject instanceof MyXueZhi) {
				MyXueZhi myXueZhi = (MyXueZhi) updateDataObject;
				JSONArray myXueZhieson = MyXueZhi.getMyXueZhiSimpleUpdateDataJson(context, myXueZhi);
				if (myXueZhieson != null && myXueZhieson.length() > 0) {
					// The key here is "bloodFat", not a name built from the class;
					// postUpdateAllData uses the same key, so the two must change together.
					jsonObj.put("bloodFat", myXueZhieson);
				}
				url = Setting.postXuezhiDataUrl();
			}

			jsonImage = jsonObj.toString();
			// The body is also written with Log.i, in addition to the LogD call below.
			Log.i("ORI NETWORK  data:", jsonImage);
		}
		catch (JSONException e) {
			LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
		}
		LogUtilBase.LogD("update data", jsonImage);

		Integer i = makeRequestContext(url, 100, source, flag);
		queue(url, jsonImage, i);
	}

	/**
	 * Bulk upload selected by updateDataType. UPDATE_SOS sends only SOS numbers. UPDATE_ALL sends
	 * medicine, blood, pedometer, food, blood pressure, XueTong and XueZhi arrays but not SOS. A
	 * single type sends just its own array. The URL is always the default update URL.
	 */
	public static void postUpdateAllData(UpdateDataType updateDataType, AsyncRequest source, Object flag) {
		Context context = AppManager.getAppManager().currentActivity();
		if (!Reachability.checkNetwork(context)) {
			source.RequestError(flag, 0, null);
			return;
		}
		String url = Setting.getUpdateDataUrl();
		String jsonImage = "";
		JSONObject jsonObj = new JSONObject();
		try {
			// SOS is handled apart from the others, so UPDATE_ALL never includes SOS numbers.
			if (updateDataType == UpdateDataType.UPDATE_SOS) {
				JSONArray mySosNumberJsonArray = MySosNumber.getMySosNumbersUpdateDataJson(context);
				if (mySosNumberJsonArray != null && mySosNumberJsonArray.length() > 0)
					jsonObj.put("mySosNumbers", mySosNumberJsonArray);
			}
			else {
				if (updateDataType == UpdateDataType.UPDATE_MEDICINE || updateDataType == UpdateDataType.UPDATE_ALL) {
					JSONArray medicineJsonArray = MyMedicine.getMyMedicineUpdateDataJson(context, false);
					if (medicineJsonArray != null && medicineJsonArray.length() > 0)
						jsonObj.put("myMedicines", medicineJsonArray);
				}
				if (updateDataType == UpdateDataType.UPDATE_BLOOD || updateDataType == UpdateDataType.UPDATE_ALL) {
					JSONArray bloodJsonArray = MyBlood.getMyBloodUpdateDataJson(context);
					if (bloodJsonArray != null && bloodJsonArray.length() > 0)
						jsonObj.put("myBloods", bloodJsonArray);
				}
				if (updateDataType == UpdateDataType.UPDATE_PEDOMETER || updateDataType == UpdateDataType.UPDATE_ALL) {
					JSONArray pedometerJsonArray = MyPedometer.getMyPedometerUpdateDataJson(context, false);
					if (pedometerJsonArray != null && pedometerJsonArray.length() > 0)
						jsonObj.put("myPedometers", pedometerJsonArray);
				}
				if (updateDataType == UpdateDataType.UPDATE_FOOD || updateDataType == UpdateDataType.UPDATE_ALL) {
					JSONArray foodManagerJsonArray = MyFoodManagerWrite.getMyFoodManagerUpdateDataJson(context);
					if (foodManagerJsonArray != null && foodManagerJsonArray.length() > 0)
						jsonObj.put("myFoods", foodManagerJsonArray);
				}
				if (updateDataType == UpdateDataType.UPDATE_BLOODPRESSURE || updateDataType == UpdateDataType.UPDATE_ALL) {
					JSONArray bloodPressureJsonArray = MyBloodPressure.getMyBloodPressureUpdateDataJson(context);
					if (bloodPressureJsonArray != null && bloodPressureJsonArray.length() > 0)
						jsonObj.put("myBloodPressures", bloodPressureJsonArray);
				}
				if (updateDataType == UpdateDataType.UPDATE_XUETONG || updateDataType == UpdateDataType.UPDATE_ALL) {
					JSONArray myXueTongJsonArrsy = MyXueTong.getMyXueTongUpdateDataJson(context);
					if (myXueTongJsonArrsy != null && myXueTongJsonArrsy.length() > 0) {
						jsonObj.put("myXueTong", myXueTongJsonArrsy);
					}
				}
				if (updateDataType == UpdateDataType.UPDATE_XUEZHI || updateDataType == UpdateDataType.UPDATE_ALL) {
					JSONArray myXueZhieson = MyXueZhi.getMyXueZhiUpdateDataJson(context);
					if (myXueZhieson != null && myXueZhieson.length() > 0) {
						jsonObj.put("bloodFat", myXueZhieson);
					}
				}
			}
			// For example, UPDATE_BLOOD with three readings gives a body with just the "myBloods"
			// key; with no readings it gives "{}", which is still posted.
			jsonImage = jsonObj.toString();
		}
		catch (JSONException e) {
			LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
		}
		LogUtilBase.LogD("update data", jsonImage);

		Integer i = makeRequestContext(url, 100, source, flag);
		queue(url, jsonImage, i);
	}

	/**
	 * 检查更新版本信息
	 */
	public static void getCheckAppVersion(AsyncRequest source, Object flag) {
		// The version URL takes no arguments; the reply is parsed by parseJsonVersion into a
		// VersionInfo (code 103).
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getUpdateAppVersion();
		Integer i = makeRequestContext(pre, 103, source, flag);
		queue(pre, i);
	}

	// 检查用户来源
	public static void getCheckUserSource(AsyncRequest source, Object flag, String uid) {
		// The uid goes into the URL, and the reply becomes a UserSource (code 105).
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getUpdateUserSource(uid);
		Integer i = makeRequestContext(pre, 105, source, flag);
		queue(pre, i);
	}

	/**
	 * Setting places the phone number and password into the request URL; the reply arrives as a
	 * JsonResult (code 10).
	 */
	public static void getAppLogin(String phoneNumber, String password, AsyncRequest source, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getAppLoginUrl(phoneNumber, password);
		Integer i = makeRequestContext(pre, 10, source, flag);
		queue(pre, i);
	}

	/**
	 * The reply is delivered as unparsed text (code 11).
	 */
	public static void getAppRegisterCode(String phoneNumber, AsyncRequest source, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getAppRegisterCodeUrl(phoneNumber);
		Integer i = makeRequestContext(pre, 11, source, flag);
		queue(pre, i);
	}

	/**
	 * The phone number and code go into the URL; the reply is raw text (code 12).
	 */
	public static void getAppCheckRegisterCode(String phoneNumber, String registerCode, AsyncRequest source, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getAppCheckRegisterCodeUrl(phoneNumber, registerCode);
		Integer i = makeRequestContext(pre, 12, source, flag);
		queue(pre, i);
	}

	/**
	 * The reply is raw text, delivered through the separate code 13 branch.
	 */
	public static void getAppRegister(String userName, String password, String phoneNumber, AsyncRequest source, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getAppRegisterUrl(userName, password, phoneNumber);
		Integer i = makeRequestContext(pre, 13, source, flag);
		queue(pre, i);
	}

	/**
	 * The reply is raw text (code 14).
	 */
	public static void getAppLostPasswordCode(String phoneNumber, AsyncRequest source, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getAppForgetCodeUrl(phoneNumber);
		Integer i = makeRequestContext(pre, 14, source, flag);
		queue(pre, i);
	}

	/**
	 * The reply is raw text (code 15).
	 */
	public static void getAppLostPasswordCheckCode(String phoneNumber, String registerCode, AsyncRequest source, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getAppCheckForgetCodeUrl(phoneNumber, registerCode);
		Integer i = makeRequestContext(pre, 15, source, flag);
		queue(pre, i);
	}

	/**
	 * The reply is raw text (code 16).
	 */
	public static void getAppLostPassword(String uid, String password, AsyncRequest source, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getAppLostPasswordUrl(uid, password);
		Integer i = makeRequestContext(pre, 16, source, flag);
		queue(pre, i);
	}

	/**
	 * The URL is built before the network check so that the offline error can carry a
	 * RequestContext for the same URL. That context is created directly, not through
	 * makeRequestContext, so it never enters mContextMap. On the online path, "cache" is stored on
	 * the registered context and reaches the caller through code 200, which passes the context
	 * itself.
	 */
	public static void getAllCacheData(AsyncRequest source, Object flag, boolean cache, int page) {
		String pre = Setting.getCacheDataUrl(page);
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			RequestContext r = new RequestContext(pre, 200, source, flag);
			source.RequestError(r, 0, null);
			return;
		}
		Integer i = makeRequestContext(pre, 200, source, flag);
		RequestContext requestContext = mContextMap.get(i);
		requestContext.setValue("cache", cache);
		queue(pre, i);
	}

	/**
	 * The times are passed to Setting as given, unlike getBloodReportDetail, which converts them
	 * first; the reply becomes a MyReport (code 104).
	 */
	public static void getMyBloodReport(String uid, int type, long startTimeLong, long endTimeLong, AsyncRequest source, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getMyBloodReport(uid, type, startTimeLong, endTimeLong);
		Integer i = makeRequestContext(pre, 104, source, flag);
		queue(pre, i);
	}

	/**
	 * The page number goes into the URL; the reply is raw text (code 300).
	 */
	public static void getMyZiXun(AsyncRequest source, Object flag, int page) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getZiXunUrl(page);
		Integer i = makeRequestContext(pre, 300, source, flag);
		queue(pre, i);
	}

	/**
	 * The reply is unwrapped into a list of MySosNumber only when the envelope reports success;
	 * otherwise the caller receives null (code 500).
	 */
	public static void getSosNumbers(AsyncRequest source, String uid, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getSosNumberUrl(uid);
		Integer i = makeRequestContext(pre, 500, source, flag);
		queue(pre, i);
	}

	/**
	 * The phone number and content go into the URL; the reply is raw text (code 501).
	 */
	public static void uploadSosRecord(AsyncRequest source, String tel, String content, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getUploadSosRecordUrl(tel, content);
		Integer i = makeRequestContext(pre, 501, source, flag);
		queue(pre, i);
	}

	/**
	 * The uid, time flag, test time and blood state build the URL; the reply is a single
	 * BloodDetail (code 400).
	 */
	public static void getMyBloodDetail(AsyncRequest source, String uid, long timeFlag, long testTime, int bloodState, Object falg) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(falg, 0, null);
			return;
		}
		String pre = Setting.getBloodDataDetail(uid, timeFlag, testTime, bloodState);
		Integer i = makeRequestContext(pre, 400, source, falg);
		queue(pre, i);
	}

	/**
	 * The reply becomes a list of DoctorHaveList (code 404).
	 */
	public static void getZixunDoctorList(AsyncRequest source, String uid, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getZixunDoctorListUrl(uid);
		Integer i = makeRequestContext(pre, 404, source, flag);
		queue(pre, i);
	}

	/**
	 * The city list URL takes no arguments; the reply becomes a list of DoctorCity (code 405).
	 */
	public static void getZixunSelectDoctorCitys(AsyncRequest source, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getZixunSelectDoctorCitys();
		Integer i = makeRequestContext(pre, 405, source, flag);
		queue(pre, i);
	}

	/**
	 * The hospital id and uid select the doctors; the reply becomes a list of DoctorListItem (code
	 * 406).
	 */
	public static void getZixunCityDoctorList(String hospitalId, String uid, AsyncRequest source, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getZixunCityDoctorList(hospitalId, uid);
		Integer i = makeRequestContext(pre, 406, source, flag);
		queue(pre, i);
	}

	// 获取优惠券列表
	public static void getCouponList(int uid, AsyncRequest source, Object flag) {
		// The uid is an int here; the reply becomes a list of MyIntegration from parseCouponList
		// (code 1301).
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getCouponList(uid);
		Integer i = makeRequestContext(pre, 1301, source, flag);
		queue(pre, i);
	}

	/**
	 * The reply becomes a DoctorInfo (code 407), the same type that getDoctorDetailList receives
	 * under 1303.
	 */
	public static void getZixunDoctorInfo(String doctorId, String uid, int serviceType, AsyncRequest source, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getZixunDoctorInfo(doctorId, uid, serviceType);
		Integer i = makeRequestContext(pre, 407, source, flag);
		queue(pre, i);
	}

	/**
	 * The reply arrives as a JsonResult (code 408).
	 */
	public static void getZixunDoctorOrder(String doctorId, String uid, int serviceType, AsyncRequest source, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getZixunDoctorOrder(doctorId, uid, serviceType);
		Integer i = makeRequestContext(pre, 408, source, flag);
		queue(pre, i);
	}

	/**
	 * The trade number goes into the URL; the reply is a JsonResult (code 409).
	 */
	public static void getZixunDoctorOrderNotify(String out_trade_no, AsyncRequest source, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getZixunDoctorOrderNotify(out_trade_no);
		Integer i = makeRequestContext(pre, 409, source, flag);
		queue(pre, i);
	}

	/**
	 * The uid, service type, doctor id, page and hospital id build the URL; the reply becomes a
	 * LinkedList of ZixunComment (code 401).
	 */
	public static void getZixunDoctorCommentList(AsyncRequest source, String uid, int serviceType, String docId, int newData, int page, String hospitalId, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getZixunDoctorCommentUrl(uid, serviceType, docId, page, hospitalId);
		Integer i = makeRequestContext(pre, 401, source, flag);
		queue(pre, i);
	}

	/**
	 * The feedback text and time go into the URL; the reply is the String from parseFeedResult
	 * (code 600).
	 */
	public static void getMyFeedBackResult(AsyncRequest source, String uid, long feedTime, String feedback, Object falg) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(falg, 0, null);
			return;
		}
		String pre = Setting.getFeedBack(uid, feedTime, feedback);
		Integer i = makeRequestContext(pre, 600, source, falg);
		queue(pre, i);
	}

	/**
	 * When connection is true, this never touches the network or the map. The source's
	 * RequestComplete runs synchronously inside this call with null data, so the receiver must
	 * check the "cache" value before using data.
	 */
	public static void getBaodianNewsList(AsyncRequest source, String appType, int page, boolean connection, Object flag) {
		String pre = Setting.getNewsList(appType, page);
		if (connection) {
			// 使用缓存时直接回调，不发请求
			RequestContext r = new RequestContext(pre, 700, source, flag);
			r.setValue("cache", connection);
			source.RequestComplete(r, null);
		}
		else {
			if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
				// The offline error carries a context with "cache" set to false instead of the
				// bare flag, so the same receiver code as for code 700 can handle it.
				RequestContext r = new RequestContext(pre, 700, source, flag);
				r.setValue("cache", connection);
				source.RequestError(r, 0, null);
				return;
			}
			Integer i = makeRequestContext(pre, 700, source, flag);
			// The value is stored right after registration and before queue, so it is already on
			// the context when the response is delivered.
			RequestContext rq = mContextMap.get(i);
			rq.setValue("cache", connection);
			queue(pre, i);
		}
	}

	/**
	 * Same three-way flow as getBaodianNewsList, but the value is stored under "news_cache", and
	 * flag comes before connection in the parameter list.
	 */
	public static void getBaodianNewsDetail(AsyncRequest source, String appType, int infoId, Object flag, boolean connection) {
		String pre = Setting.getNewsDetail(appType, infoId);
		if (connection) {
			RequestContext r = new RequestContext(pre, 701, source, flag);
			r.setValue("news_cache", connection);
			source.RequestComplete(r, null);
		}
		else {
			if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
				RequestContext r = new RequestContext(pre, 701, source, flag);
				r.setValue("news_cache", connection);
				source.RequestError(r, 0, null);
				return;
			}
			Integer i = makeRequestContext(pre, 701, source, flag);
			RequestContext rq = mContextMap.get(i);
			rq.setValue("news_cache", connection);
			queue(pre, i);
		}
	}

	/**
	 * Same flow again, written as an else-if chain; the offline branch neither registers nor
	 * queues anything.
	 */
	public static void getBaodianNewsGallery(AsyncRequest source, String appType, boolean connection, Object flag) {
		String pre = Setting.getNewsGallery(appType);
		if (connection) {
			RequestContext r = new RequestContext(pre, 702, source, flag);
			r.setValue("cache", connection);
			source.RequestComplete(r, null);
		}
		else if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			RequestContext r = new RequestContext(pre, 702, source, flag);
			r.setValue("cache", connection);
			source.RequestError(r, 0, null);
		}
		else {
			Integer i = makeRequestContext(pre, 702, source, flag);
			RequestContext rq = mContextMap.get(i);
			rq.setValue("cache", connection);
			queue(pre, i);
		}
	}

	/**
	 * The page number goes into the URL; the reply becomes a list of Store (code 402).
	 */
	public static void getStoreList(AsyncRequest source, Object flag, int page) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getStoreUrl(page);
		Integer i = makeRequestContext(pre, 402, source, flag);
		queue(pre, i);
	}

	/**
	 * The phone number selects the record; the reply is parsed by MyRecord.parse (code 800).
	 */
	public static void getMyRecord(AsyncRequest source, Object flag, String tel) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getRecord(tel);
		Integer i = makeRequestContext(pre, 800, source, flag);
		queue(pre, i);
	}

	/**
	 * 获取血糖报告详情，时间以秒传给服务器
	 */
	public static void getBloodReportDetail(AsyncRequest source, Object flag, String tel, int type, long start, long end) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		// The integer division truncates, for example 1500000000999 / 1000 gives 1500000000. The
		// reply is then parsed from bytes under code 403.
		String pre = Setting.getBloodDetailUrl(tel, type, start / 1000, end / 1000);
		Integer i = makeRequestContext(pre, 403, source, flag);
		queue(pre, i);
	}

	/**
	 * The reply becomes a list of MyMedicine (code 1000).
	 */
	public static void getMedicineData(AsyncRequest source, Object flag, String uid) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getMedicineDataUrl(uid);
		Integer i = makeRequestContext(pre, 1000, source, flag);
		queue(pre, i);
	}

	// 历史数据
	public static void getMedicineDataHistory(AsyncRequest source, Object flag, String uid, int status) {
		// The status goes into the URL; the reply uses the same medicine parser under code 999.
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getMedicineDataHisUrl(uid, status);
		Integer i = makeRequestContext(pre, 999, source, flag);
		queue(pre, i);
	}

	/**
	 * The time range goes into the URL as strings; the reply is a single MyFoodManagerWrite (code
	 * 1001).
	 */
	public static void getFoodManagerData(AsyncRequest source, Object flag, String uid, String time, String timeend) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getFoodManagerDataUrl(uid, time, timeend);
		Integer i = makeRequestContext(pre, 1001, source, flag);
		queue(pre, i);
	}

	/**
	 * The time range and page index go into the URL; the reply becomes a list of MyBlood (code
	 * 1002).
	 */
	public static void getBloodData(AsyncRequest source, Object flag, String uid, String time, String timeend, int pageIndex) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getBloodDataUrl(uid, time, timeend, pageIndex);
		Integer i = makeRequestContext(pre, 1002, source, flag);
		queue(pre, i);
	}

	/**
	 * The reply becomes a list of MyPedometer (code 1003).
	 */
	public static void getPedometerDataList(AsyncRequest source, Object flag, String uid, String time, String timeend) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getPedometerDataListUrl(uid, time, timeend);
		Integer i = makeRequestContext(pre, 1003, source, flag);
		queue(pre, i);
	}

	
	/**
	 * The time range and page index go into the URL; the reply becomes a list of MyBloodPressure
	 * (code 1004).
	 */
	public static void getBloodPressureData(AsyncRequest source, Object flag, String uid, String time, String timeend, int pageIndex) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getBloodPressureDataUrl(uid, time, timeend, pageIndex);
		Integer i = makeRequestContext(pre, 1004, source, flag);
		queue(pre, i);
	}
	
	
	/**
	 * 获取咨询信息[未读信息条数]
	 * */
	public static void getZixunNewNum(AsyncRequest source, Object flag, String tel) {
		// Reachability is checked with the AppService instance as Context, not AppManager's
		// current activity. The reply is a JsonResult (code 301).
		if (!Reachability.checkNetwork(AppService.getInstance())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getZixunNewNum(tel);
		Integer i = makeRequestContext(pre, 301, source, flag);
		queue(pre, i);
	}

	/**
	 * Uses the same service Context as getZixunNewNum; the current time goes into the URL, and the
	 * reply is a JsonResult (code 1100).
	 */
	public static void getRequestMessage(AsyncRequest source, Object flag, String uid, long currentTime) {
		if (!Reachability.checkNetwork(AppService.getInstance())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getRequestMessageUrl(uid, currentTime);
		Integer i = makeRequestContext(pre, 1100, source, flag);
		queue(pre, i);
	}

	// 咨询医生关注与取消关注
	public static void getZixunDoctorAttentInfo(String doctorId, String uid, int attent, AsyncRequest source, Object flag) {
		// The attent value is passed to Setting unchanged; the reply is a JsonResult (code 410).
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getZixunDoctorAttentInfo(doctorId, uid, attent);
		Integer i = makeRequestContext(pre, 410, source, flag);
		queue(pre, i);
	}

	// 商城提交订单
	public static void getStoreOrder(String uid, int productID, AsyncRequest source, Object flag) {
		// The product id goes into the URL; the reply is a JsonResult (code 1200).
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getStoreOrder(uid, productID);
		Integer i = makeRequestContext(pre, 1200, source, flag);
		queue(pre, i);
	}

	// 订单提交成功后调用通知接口
	public static void getStoreOrderNotify(String out_trade, AsyncRequest source, Object flag) {
		// The trade number goes into the URL; the reply is a JsonResult (code 1201).
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getStoreOrderNotify(out_trade);
		Integer i = makeRequestContext(pre, 1201, source, flag);
		queue(pre, i);
	}

	// 删除饮食图片
	public static void getDeleteDietImage(int foodImageID, AsyncRequest source, Object flag) {
		// The image id goes into the URL; the reply is a JsonResult (code 1202).
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.deletefoodImageDataUrl(foodImageID);
		Integer i = makeRequestContext(pre, 1202, source, flag);
		queue(pre, i);
	}

	// 与删除饮食图片使用同一地址
	public static void getDietDescription(int foodImageID, AsyncRequest source, Object flag) {
		// Shares the URL builder and code 1202 with getDeleteDietImage, so its reply arrives in
		// the same JsonResult form; a source that uses both must tell them apart by flag.
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.deletefoodImageDataUrl(foodImageID);
		Integer i = makeRequestContext(pre, 1202, source, flag);
		queue(pre, i);
	}

	/**
	 * The page index, keys and keywords go into the URL; the reply is parsed as under 406 into
	 * DoctorListItem entries (code 1300).
	 */
	public static void getPrivateDoctorList(String uid, AsyncRequest source, Object falg,int pageIndex,int keys, String keywords) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(falg, 0, null);
			return;
		}
		String pre = Setting.getPrivateDoctorUrl(uid,pageIndex,keys,keywords);
		Integer i = makeRequestContext(pre, 1300, source, falg);
		queue(pre, i);
	}

	// 心情数据传到服务器
	public static void getHeartDes(int userid, int moodType, long mTimeFlag, String description, String moodToDay, String moodToHourMinute, AsyncRequest source, Object falg) {
		// All mood fields go into the URL; the reply is a JsonResult (code 1302).
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(falg, 0, null);
			return;
		}
		String pre = Setting.getHeartDataUrl(userid, moodType, mTimeFlag, description, moodToDay, moodToHourMinute);
		Integer i = makeRequestContext(pre, 1302, source, falg);
		queue(pre, i);
	}

	/**
	 * The user id and doctor id build the URL; the reply becomes a DoctorInfo (code 1303).
	 */
	public static void getDoctorDetailList(String userid, AsyncRequest source, Object falg, String did) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(falg, 0, null);
			return;
		}
		String pre = Setting.getDoctorDetailUrl(userid, did);
		Integer i = makeRequestContext(pre, 1303, source, falg);
		queue(pre, i);
	}

	/**
	 * The mid goes into the URL; the reply is a JsonResult (code 1318).
	 */
	public static void getFiveTimes(AsyncRequest source, Object falg, String mid) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(falg, 0, null);
			return;
		}
		String pre = Setting.getFiveTimesUrl(mid);
		Integer i = makeRequestContext(pre, 1318, source, falg);
		queue(pre, i);
	}

	/**
	 * isHistory is passed to Setting; the reply becomes a list of OrderDoctor (code 1304).
	 */
	public static void getMyDoctorList(String uId, int isHistory, AsyncRequest source, Object falg) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(falg, 0, null);
			return;
		}
		String pre = Setting.getMyDoctorUrl(uId, isHistory);
		Integer i = makeRequestContext(pre, 1304, source, falg);
		queue(pre, i);
	}

	// 预约医生列表
	public static void getOrderOpenDoctorList(int type, String value, int page, int parpage, AsyncRequest source, Object flag) {
		// GET form of the doctor listing; the reply becomes a list of OrderDoctorDetail (code
		// 1305).
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getOrderOpenDoctorUrl(type, value, page, parpage);
		Integer i = makeRequestContext(pre, 1305, source, flag);
		queue(pre, i);
	}

	/**
	 * Takes the same four values as getOrderOpenDoctorList but sends them as a JSON body to a
	 * separate URL. It registers code 101, so the caller gets parseJSONObject's Object rather than
	 * an OrderDoctorDetail list.
	 */
	public static void postOrderOpenDoctorList(int type, String value, int page, int parpage, AsyncRequest source, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String url = Setting.postOrderOpenDoctorUrl(); 
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("type", type);
			jsonObj.put("value", value);
			jsonObj.put("page", page);
			jsonObj.put("parpage", parpage);
		} catch (JSONException e) {
			// A failed put is only printed; the body then holds whichever fields were added before
			// the failure and is still posted.
			e.printStackTrace();
		}
		String jsonImage = jsonObj.toString(); 
		Integer i = makeRequestContext(url, 101,  source, flag);
		queue(url, jsonImage, i);
	}

	/**
	 * The doctor id is an int here; the reply is a single OrderDoctorDetail from
	 * parseOrderDetailDoctorTime (code 1308).
	 */
	public static void getDoctorTime(int did, AsyncRequest source, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getOrderOpenDoctorTime(did);
		Integer i = makeRequestContext(pre, 1308, source, flag);
		queue(pre, i);
	}

	/**
	 * The reply becomes a list of MyOrderDoctor (code 1306).
	 */
	public static void getMyOrderOpenDoctorList(String tel, AsyncRequest source, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getMyOrderOpenDoctorUrl(tel);
		Integer i = makeRequestContext(pre, 1306, source, flag);
		queue(pre, i);
	}

	public static void getEvaluateDoctor(String uid, String d_id, String mid, int leval, String info, AsyncRequest source, Object flag, String orderId, int proximate_doc) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		// Setting receives orderId before info, an order that differs from this method's own
		// parameters; the reply is a JsonResult (code 1307).
		String pre = Setting.getEvaluateDoctorUrl(uid, d_id, mid, leval, orderId, info, proximate_doc);
		Integer i = makeRequestContext(pre, 1307, source, flag);
		queue(pre, i);
	}

	/**
	 * The float fee and long time go into the URL; the reply is a JsonResult (code 1309).
	 */
	public static void getYuyueOrderDoctor(int user_id, int doctor_id, float service_fee, long align_time, AsyncRequest source, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getYuyueOrderDoctorUrl(user_id, doctor_id, service_fee, align_time);
		Integer i = makeRequestContext(pre, 1309, source, flag);
		queue(pre, i);
	}

	/**
	 * The trade number goes into the URL; the reply is a JsonResult (code 1310).
	 */
	public static void getYuyueDoctorOrderNotify(String out_trade_no, AsyncRequest source, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getYuyueDoctorOrderNotify(out_trade_no);
		Integer i = makeRequestContext(pre, 1310, source, flag);
		queue(pre, i);
	}

	/**
	 * The new name, province and city go into the URL; the reply is a JsonResult (code 1204).
	 */
	public static void getChangeNameAndArea(String uid, String newName, String provinceName, String cityName, AsyncRequest source, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getChangeNameAndAreaDataUrl(uid, newName, provinceName, cityName);
		Integer i = makeRequestContext(pre, 1204, source, flag);
		queue(pre, i);
	}

	/**
	 * The reply is a JsonResult (code 1205).
	 */
	public static void getChangePhoneNumber(String phoneNumber, AsyncRequest source, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getChangeNumberCodeDataUrl(phoneNumber);
		Integer i = makeRequestContext(pre, 1205, source, flag);
		queue(pre, i);
	}

	/**
	 * The uid, new number and code go into the URL; the reply is a JsonResult (code 1206).
	 */
	public static void getChangePhoneNumberAndCode(String uid, String newphoneNumber, String code, AsyncRequest source, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getChangeNumberAndCodeDataUrl(uid, newphoneNumber, code);
		Integer i = makeRequestContext(pre, 1206, source, flag);
		queue(pre, i);
	}

	public static void getChangePassWord(String uid, String oldPsd, String newPsd, String newPsd2, AsyncRequest source, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		// Uri.encode percent-escapes each password, for example "a&b" becomes "a%26b", so reserved
		// characters cannot split the query string. The reply is a JsonResult (code 1207).
		String pre = Setting.getChangPswDataUrl(uid, Uri.encode(oldPsd), Uri.encode(newPsd), Uri.encode(newPsd2));
		Integer i = makeRequestContext(pre, 1207, source, flag);
		queue(pre, i);
	}

	/**
	 * The phone number and description go into the URL; the reply is a JsonResult (code 1311).
	 */
	public static void getFreeZixunResult(AsyncRequest source, String tel, String doctDes, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getFreeZixun(tel, doctDes);
		Integer i = makeRequestContext(pre, 1311, source, flag);
		queue(pre, i);
	}

	/**
	 * The reply is a JsonResult (code 1317).
	 */
	public static void getFreeZixunNum(AsyncRequest source, String tel, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getFreeZixunNum(tel);
		Integer i = makeRequestContext(pre, 1317, source, flag);
		queue(pre, i);
	}

	//历史咨询
	public static void getHistoryDoctorList(String tel, AsyncRequest source, Object flag) {
		// The reply becomes a list of HistoryDoctor (code 1312).
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getHistoryDoctorUrl(tel);
		Integer i = makeRequestContext(pre, 1312, source, flag);
		queue(pre, i);
	}

	//关闭医生服务
	public static void closeDoctorService(String sid, AsyncRequest source, Object flag) {
		// The sid goes into the URL; the reply is a JsonResult (code 1313).
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.closeDoctorServiceurl(sid);
		Integer i = makeRequestContext(pre, 1313, source, flag);
		queue(pre, i);
	}

	/**
	 * The reply is a JsonResult (code 1320).
	 */
	public static void getChooseChatTimes(String tel, AsyncRequest source, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getChooseChatTimesUrl(tel);
		Integer i = makeRequestContext(pre, 1320, source, flag);
		queue(pre, i);
	}

	/**
	 * The id and num go into the URL as strings; the reply is a JsonResult (code 1319).
	 */
	public static void getChatTimes(String id, String num, AsyncRequest source, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getChatTimesUrl(id, num);
		Integer i = makeRequestContext(pre, 1319, source, flag);
		queue(pre, i);
	}

	/**
	 * The reply is parsed by EvaluateDoctorInfo.parseDoctorInfo (code 1314).
	 */
	public static void getDoctorInfo(String uid, AsyncRequest source, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getDoctorInfourl(uid);
		Integer i = makeRequestContext(pre, 1314, source, flag);
		queue(pre, i);
	}

	/**
	 * The body, order id, int fee, host and type go into the URL; the reply is a JsonResult (code
	 * 1315).
	 */
	public static void getDoctorWxpay(String body, String orderId, int fee, String host, int type, AsyncRequest source, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getWxpayOrderDoctorUrl(body, orderId, fee, host, type);
		Integer i = makeRequestContext(pre, 1315, source, flag);
		queue(pre, i);
	}

	/**
	 * The type is a String here; the reply is a JsonResult (code 1316).
	 */
	public static void getZixunDoctorWxOrderNotify(String out_trade_no, String type, AsyncRequest source, Object flag) {
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			source.RequestError(flag, 0, null);
			return;
		}
		String pre = Setting.getZixunDoctorWxOrderNotify(out_trade_no, type);
		Integer i = makeRequestContext(pre, 1316, source, flag);
		queue(pre, i);
	}

}
