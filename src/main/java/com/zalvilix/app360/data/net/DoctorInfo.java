/*
 * Parses a doctor-detail JSON response into one DoctorInfo with three nested parts: a Doctor for
 * the siren block, a DoctorPlus for the jiahao block with its fourteen morning and afternoon
 * slots, and a DoctorScore for the point block. parseDoctorInfo reads result.data and fills the
 * fields in a fixed order. Evaluations go into the static evaluateList rather than onto the
 * instance. A JSONException is only logged, so the object comes back with every field read before
 * the failure and the rest left null.
 */
package com.zalvilix.app360.data.net;

import android.util.Log;

import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DoctorInfo implements Serializable {
	/** 年费用 */
	public static final int FEES_TYPE_YEAR = 0;
	/** 月费用 */
	public static final int FEES_TYPE_MONTH = 1;

	private static final long serialVersionUID = 2202983370784457899L;
    public static int ATTENT_YES = 0;
    public static int ATTENT_NO = 1;
	// 医生头像
	public String head;
	// 简介
	public String intro;
	// 头衔
	public String title;
	// 医院
	public String hospitalName;
	// 姓名
	public String doctName;
	// 科室
	public String department;
	//粉丝数
	public String fans;
	//是否关注
	public int attent;
	
	//创建一个评价数组，保存医生评价信息
	public static ArrayList<Object > evaluateList = new ArrayList<Object >();
	
	
	///医生私人订制
	public  Doctor privateDoctor;
	
	/**预约实体对象*/
	public DoctorPlus doctorPlus;
	
	// 评价
	public DoctorScore doctorScore;
	
	// 私人定制项目购买信息
	/** 开始时间 */
	public String payTime;
	/** 结束时间 */
	public String payFinishTime;
	/** 商家Id */
	public String hospitalId;

	
	// 擅长
	public String goodAt;
	// 服务费用
	public String serviceFees;
	// 服务简介
	public String serviceIntro;
	
	/***
	 * @see com.zalvilix.app360.data.net.DoctorInfo#FEES_TYPE_MONTH
	 * @see com.zalvilix.app360.data.net.DoctorInfo#FEES_TYPE_YEAR
	 */
	public String feesType;

	//解析并返回实例对象
    public static  DoctorInfo parseDoctorInfo(String json){
    	// Stays null when json is rejected by stringIsEmpty or when result or data cannot be read,
    	// since the object is only created after both.
    	DoctorInfo doctorInfo = null;
    	if (!StringUtilBase.stringIsEmpty(json)) {
			JSONTokener jsonTokener = new JSONTokener(json);
			try {
    			JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
    			// The response must nest the fields as result.data; if either is missing, a
    			// JSONException is thrown before any object exists.
    			JSONObject result = jsonObject.getJSONObject("result");
    			JSONObject data = result.getJSONObject("data");
                
				doctorInfo = new DoctorInfo();
				evaluateList.clear();
				// Simple fields go through the UtilityBase helpers, while the blocks below are
				// fetched with getJSONObject or getJSONArray, which throw when the key is missing.
				doctorInfo.head = UtilityBase.parseJsonKeyString(data, "head");
				doctorInfo.intro = UtilityBase.parseJsonKeyString(data, "intro");
				doctorInfo.title = UtilityBase.parseJsonKeyString(data, "title");
				doctorInfo.hospitalName = UtilityBase.parseJsonKeyString(data, "hospitalname");
				doctorInfo.doctName = UtilityBase.parseJsonKeyString(data, "doctname");
				doctorInfo.department = UtilityBase.parseJsonKeyString(data, "department");
				// 粉丝数
				doctorInfo.fans = UtilityBase.parseJsonKeyString(data, "fans");
				//是否关注
				doctorInfo.attent = UtilityBase.parseJsonKeyInt(data, "status");
				
				//私人订制
				JSONObject jsonSiren= data.getJSONObject("siren");	
				// If siren is missing, parsing stops at the line above, so privateDoctor and every
				// later part stay null.
				Doctor mDoctorPlus = new Doctor();
				//是否提供服务
				mDoctorPlus.isService = UtilityBase.parseJsonKeyInt(jsonSiren, "flag");
				//周服务费用
				mDoctorPlus.weekFee = UtilityBase.parseJsonKeyString(jsonSiren, "weekfee");
				//月服务费用
				mDoctorPlus.monthFee = UtilityBase.parseJsonKeyString(jsonSiren, "monthfee");	
				//已购买人数
				mDoctorPlus.buyNum = UtilityBase.parseJsonKeyString(jsonSiren, "count");
				//是否已购买该组套
				mDoctorPlus.isBuy = UtilityBase.parseJsonKeyInt(jsonSiren, "isbuy");
				//唯一标识--订单号
				mDoctorPlus.soid = UtilityBase.parseJsonKeyString(jsonSiren, "soid");
				
				doctorInfo.privateDoctor = mDoctorPlus;
				
				//取出预约信息对象
				JSONObject jsonJiahao = data.getJSONObject("jiahao");
				// 是否接受预约
				DoctorPlus mDoctorPlus2 = new DoctorPlus();		
				// The jiahao block supplies the flag, fees and count, while name comes from data's
				// doctname.
				mDoctorPlus2.isService = UtilityBase.parseJsonKeyInt(jsonJiahao, "flag");		
				mDoctorPlus2.serviceFees = UtilityBase.parseJsonKeyString(jsonJiahao, "docfees");
				// The count in jiahao becomes plusNum, while the count in siren becomes buyNum and
				// the count in point becomes score.
				mDoctorPlus2.plusNum = UtilityBase.parseJsonKeyString(jsonJiahao, "count");
				
				//姓名
				mDoctorPlus2.name = UtilityBase.parseJsonKeyString(data, "doctname");
				
				//获得医生基本信息,1:表示出诊。0：表示停诊
				//一周个七天
				mDoctorPlus2.mondaymorning = UtilityBase.parseJsonKeyInt( jsonJiahao, "MondayMorning");
				// Keys are matched as written, including spellings such as TuesdayMoring and
				// FridayMoring next to MondayMorning; each slot lands in the field for the same
				// day and half.
				mDoctorPlus2.mondayafternoon = UtilityBase.parseJsonKeyInt(jsonJiahao, "MondayAfternoon");
				mDoctorPlus2.tuesdaymoring = UtilityBase.parseJsonKeyInt(jsonJiahao, "TuesdayMoring");
				mDoctorPlus2.tuesdayafternoon = UtilityBase.parseJsonKeyInt(jsonJiahao, "TuesdayAfternoon");
				mDoctorPlus2.thursdaymorning = UtilityBase.parseJsonKeyInt(jsonJiahao, "ThursdayMorning");
				mDoctorPlus2.thursdayafternoon = UtilityBase.parseJsonKeyInt(jsonJiahao, "ThursdayAfternoon");
				mDoctorPlus2.wednesdaymorning = UtilityBase.parseJsonKeyInt(jsonJiahao, "WednesdayMorning");
				mDoctorPlus2.wednesdayafternoon = UtilityBase.parseJsonKeyInt(jsonJiahao, "WednesdayAfternoon");
				mDoctorPlus2.fridaymoring = UtilityBase.parseJsonKeyInt(jsonJiahao, "FridayMoring");
				mDoctorPlus2.fridayafternoon = UtilityBase.parseJsonKeyInt(jsonJiahao, "FridayAfternoon");
				mDoctorPlus2.saturdaymoring = UtilityBase.parseJsonKeyInt(jsonJiahao, "SaturdayMoring");
				mDoctorPlus2.saturdayafternoon = UtilityBase.parseJsonKeyInt(jsonJiahao, "SaturdayAfternoon");
				mDoctorPlus2.sundaymoring = UtilityBase.parseJsonKeyInt(jsonJiahao, "SundayMoring");
				mDoctorPlus2.sundayafternoon = UtilityBase.parseJsonKeyInt(jsonJiahao, "SundayAfternoon");

				doctorInfo.doctorPlus = mDoctorPlus2;
				
				//取出患者的评价对象，存入静态数组中
				JSONArray jsonArray = data.getJSONArray("evaluate");
				// evaluateList is static and shared by all instances, so it holds only the last
				// parsed doctor's evaluations. It is also cleared once data exists, so a failure
				// before evaluate leaves it empty.
				evaluateList.clear();
				// A non-object element makes getJSONObject throw, ending parsing with evaluateList
				// holding only the entries before it.
				for (int j = 0; j < jsonArray.length(); j++) {				
					//获得某个评价对象
					DoctorEvaluate doctorEvaluate = new DoctorEvaluate();
					JSONObject jsonObject2 = jsonArray.getJSONObject(j);
					//评价内容
					doctorEvaluate.info = UtilityBase.parseJsonKeyString(jsonObject2, "info");
					//评价等级
					doctorEvaluate.leval = UtilityBase.parseJsonKeyString(jsonObject2, "level");		
					//手机号
					doctorEvaluate.mobile = UtilityBase.parseJsonKeyString(jsonObject2, "mobile");
					//存入评价数组中
					evaluateList.add(doctorEvaluate);
				}				
				//获得是否可评价和评价分数
				JSONObject jsonPoint= data.getJSONObject("point");
				
				// Without a point block, doctorScore and the fields after it (goodAt through
				// hospitalId) stay null.
				DoctorScore mDoctorScore = new DoctorScore();
				//是否可评价
				mDoctorScore.isEvalueate = UtilityBase.parseJsonKeyInt(jsonPoint, "flag");
				//评价分数
				mDoctorScore.score = UtilityBase.parseJsonKeyString(jsonPoint, "count");
		
				doctorInfo.doctorScore = mDoctorScore;
				
				// 擅长
				doctorInfo.goodAt = UtilityBase.parseJsonKeyString(data, "goodat");
				// 服务费用
				doctorInfo.serviceFees = UtilityBase.parseJsonKeyString(data, "servicefees");
				// 服务简介
				doctorInfo.serviceIntro = UtilityBase.parseJsonKeyString(data, "serviceintro");
				// 费用类型
				doctorInfo.feesType = UtilityBase.parseJsonKeyString(data, "feestype");
				// 私人定制项目购买信息开始
				doctorInfo.payTime = UtilityBase.parseJsonKeyString(data, "starttime");
				// Start and end come from the keys starttime and timeend.
				doctorInfo.payFinishTime = UtilityBase.parseJsonKeyString(data, "timeend");
				// 商家Id
				doctorInfo.hospitalId = UtilityBase.parseJsonKeyString(data, "hospitalid");
                
			} catch (JSONException e) {
				// Example: data with siren and jiahao but no evaluate gives privateDoctor and
				// doctorPlus set, an empty evaluateList, a null doctorScore, and null goodAt,
				// serviceFees and the rest.
				LogUtilBase.LogD("JSONException:",Log.getStackTraceString(e));
			}
    	}
		return doctorInfo;
    }
}
