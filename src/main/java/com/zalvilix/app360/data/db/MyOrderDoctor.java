/*
 * Holds one doctor entry from a patient's order list, including fees, a booking timestamp, order
 * and booking status codes, and fourteen morning/afternoon weekday slot fields. Instances are
 * built either through the plain setters or by parseMyOrderDetailDoctorListItem, which copies
 * eight fields from a server JSON object. Every other field, such as state, time, the weekday
 * slots, the fees and prvivatedoctorcost, keeps its Java default of 0 or null unless a caller sets
 * it. The class is Serializable so a filled instance can be passed along as one object, and
 * toString dumps every field for logging.
 */
package com.zalvilix.app360.data.db;

import android.util.Log;

import com.zalvilix.lib.utils.LogUtilBase;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDoctor implements Serializable {
	/**
	 * Java serialization checks this value when reading an instance back, so changing it makes
	 * previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 7512732490213716382L;

	/**
	 * 状态 0未结算 1 待就诊 2待评价 3已评价 4医生修改患者时间 5退款中 6已经退款 7已经取消
	 */
	private int state;
	/**
	 * 月费
	 */
	private String monthfee;
	/**
	 * 周费
	 */
	private String weekfee;
	/**
	 * 医生ID
	 */
	private int doctid;
	/**
	 * 已经入账 未入账 未结算
	 */
	private int bespeakState;
	/**
	 * 预约时间 时间戳类型
	 */
	private long bespeaktime;
	/**
	 * 姓名
	 */
	private String name;
	/**
	 * 医院名
	 */
	private String hospitalname;

	/**
	 * 头像
	 */
	private String headImagePath;

	/**
	 * 医生level
	 */
	private String title;
	/**
	 * No comment in the code explains this string, and the JSON parser never fills it, so it stays
	 * null unless set directly.
	 */
	private String time;

	/**
	 * 周一上午是否可选
	 */
	private int mondaymorning;

	/**
	 * 周一下午是否可选
	 */
	private int mondayafternoon;

	/**
	 * 周二上午是否可选
	 */
	private int tuesdaymoring;

	/**
	 * 周二下午是否可选
	 */
	private int tuesdayafternoon;

	/**
	 * 周三上午是否可选
	 */
	private int wednesdaymorning;

	/**
	 * 周三下午是否可选
	 */
	private int wednesdayafternoon;

	/**
	 * 周四上午是否可选
	 */
	private int thursdaymorning;

	/**
	 * 周四下午是否可选
	 */
	private int thursdayafternoon;

	/**
	 * 周五上午是否可选
	 */
	private int fridaymoring;

	/**
	 * 周五下午是否可选
	 */
	private int fridayafternoon;

	/**
	 * 周六上午是否可选
	 */
	private int saturdaymoring;

	/**
	 * 周六下午是否可选
	 */
	private int saturdayafternoon;
	/**
	 * 周日上午是否可选
	 */
	private int sundaymoring;

	/**
	 * 周日下午是否可选
	 */
	private int sundayafternoon;
	/**
	 * 挂号费用=医生诊金+平台服务费
	 */
	private int cost;

	/**
	 * 专家诊金
	 */
	private int prvivatedoctorcost;

	public int getState() {
		return state;
	}

	/**
	 * Any int is stored as given, with no check against the 0 to 7 codes listed on the field.
	 */
	public void setState(int state) {
		this.state = state;
	}

	public String getMonthfee() {
		return monthfee;
	}

	public void setMonthfee(String monthfee) {
		this.monthfee = monthfee;
	}

	public String getWeekfee() {
		return weekfee;
	}

	public void setWeekfee(String weekfee) {
		this.weekfee = weekfee;
	}

	public int getDoctid() {
		return doctid;
	}

	public void setDoctid(int doctid) {
		this.doctid = doctid;
	}

	public int getBespeakState() {
		return bespeakState;
	}

	public void setBespeakState(int bespeakState) {
		this.bespeakState = bespeakState;
	}

	public long getBespeaktime() {
		return bespeaktime;
	}

	/**
	 * The parser fills this from the JSON key bespeaktime with getLong, so the value is kept at
	 * full long width.
	 */
	public void setBespeaktime(long bespeaktime) {
		this.bespeaktime = bespeaktime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHospitalname() {
		return hospitalname;
	}

	public void setHospitalname(String hospitalname) {
		this.hospitalname = hospitalname;
	}

	public String getHeadImagePath() {
		return headImagePath;
	}

	public void setHeadImagePath(String headImagePath) {
		this.headImagePath = headImagePath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getMondaymorning() {
		return mondaymorning;
	}

	public void setMondaymorning(int mondaymorning) {
		this.mondaymorning = mondaymorning;
	}

	public int getMondayafternoon() {
		return mondayafternoon;
	}

	public void setMondayafternoon(int mondayafternoon) {
		this.mondayafternoon = mondayafternoon;
	}

	public int getTuesdaymoring() {
		return tuesdaymoring;
	}

	public void setTuesdaymoring(int tuesdaymoring) {
		this.tuesdaymoring = tuesdaymoring;
	}

	public int getTuesdayafternoon() {
		return tuesdayafternoon;
	}

	public void setTuesdayafternoon(int tuesdayafternoon) {
		this.tuesdayafternoon = tuesdayafternoon;
	}

	public int getWednesdaymorning() {
		return wednesdaymorning;
	}

	public void setWednesdaymorning(int wednesdaymorning) {
		this.wednesdaymorning = wednesdaymorning;
	}

	public int getWednesdayafternoon() {
		return wednesdayafternoon;
	}

	public void setWednesdayafternoon(int wednesdayafternoon) {
		this.wednesdayafternoon = wednesdayafternoon;
	}

	public int getThursdaymorning() {
		return thursdaymorning;
	}

	public void setThursdaymorning(int thursdaymorning) {
		this.thursdaymorning = thursdaymorning;
	}

	public int getThursdayafternoon() {
		return thursdayafternoon;
	}

	public void setThursdayafternoon(int thursdayafternoon) {
		this.thursdayafternoon = thursdayafternoon;
	}

	public int getFridaymoring() {
		return fridaymoring;
	}

	public void setFridaymoring(int fridaymoring) {
		this.fridaymoring = fridaymoring;
	}

	public int getFridayafternoon() {
		return fridayafternoon;
	}

	public void setFridayafternoon(int fridayafternoon) {
		this.fridayafternoon = fridayafternoon;
	}

	public int getSaturdaymoring() {
		return saturdaymoring;
	}

	public void setSaturdaymoring(int saturdaymoring) {
		this.saturdaymoring = saturdaymoring;
	}

	public int getSaturdayafternoon() {
		return saturdayafternoon;
	}

	public void setSaturdayafternoon(int saturdayafternoon) {
		this.saturdayafternoon = saturdayafternoon;
	}

	public int getSundaymoring() {
		return sundaymoring;
	}

	public void setSundaymoring(int sundaymoring) {
		this.sundaymoring = sundaymoring;
	}

	public int getSundayafternoon() {
		return sundayafternoon;
	}

	public void setSundayafternoon(int sundayafternoon) {
		this.sundayafternoon = sundayafternoon;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public int getPrvivatedoctorcost() {
		return prvivatedoctorcost;
	}

	public void setPrvivatedoctorcost(int prvivatedoctorcost) {
		this.prvivatedoctorcost = prvivatedoctorcost;
	}

	/**
	 * The output is labelled OrderDoctorDetail rather than with the class name, so search logs for
	 * that prefix.
	 */
	@Override
	public String toString() {
		return "OrderDoctorDetail [name=" + name + ", title=" + title + ", time=" + time + ", doctid=" + doctid
				+ ", hospitalname=" + hospitalname + ", headImagePath=" + headImagePath + ", mondaymorning="
				+ mondaymorning + ", mondayafternoon=" + mondayafternoon + ", tuesdaymoring=" + tuesdaymoring
				+ ", tuesdayafternoon=" + tuesdayafternoon + ", wednesdaymorning=" + wednesdaymorning
				+ ", wednesdayafternoon=" + wednesdayafternoon + ", thursdaymorning=" + thursdaymorning
				+ ", thursdayafternoon=" + thursdayafternoon + ", fridaymoring=" + fridaymoring + ", fridayafternoon="
				+ fridayafternoon + ", saturdaymoring=" + saturdaymoring + ", saturdayafternoon=" + saturdayafternoon
				+ ", sundaymoring=" + sundaymoring + ", sundayafternoon=" + sundayafternoon + ", cost=" + cost
				+ ", state=" + state + ", prvivatedoctorcost=" + prvivatedoctorcost + ", bespeaktime=" + bespeaktime
				+ ", bespeakState=" + bespeakState + ", monthfee=" + monthfee + ", weekfee=" + weekfee + "]";
	}

	/**
	 * Returns null only when json is null; otherwise it always returns a new instance, even if
	 * parsing stops partway.
	 */
	public static MyOrderDoctor parseMyOrderDetailDoctorListItem(JSONObject json) {
		MyOrderDoctor newItme = null;
		if (json != null) {
			newItme = new MyOrderDoctor();
			// All reads share one try block and run in order, so the first missing or mistyped key
			// ends parsing. For example, if "head" is absent, name, title, cost and hospitalname
			// are already set, while headImagePath, doctid, bespeaktime and bespeakState keep
			// null, 0, 0 and 0.
			try {

				// The server key is doctname, not name.
				newItme.setName(json.getString("doctname"));

				newItme.setTitle(json.getString("title"));
				// org.json getInt converts a numeric value with intValue, so a cost sent as 12.5
				// is stored as 12.
				newItme.setCost(json.getInt("cost"));
				newItme.setHospitalname(json.getString("hospitalname"));
				newItme.setHeadImagePath(json.getString("head"));
				newItme.setDoctid(json.getInt("doctid"));
				newItme.setBespeaktime(json.getLong("bespeaktime"));
				// The lowercase key bespeakstate fills the camel-case bespeakState field.
				newItme.setBespeakState(json.getInt("bespeakstate"));
			} catch (JSONException e) {
				// The exception is logged and swallowed, so a caller cannot tell a partly filled
				// object from a complete one except by checking for default values.
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			}

		}
		return newItme;
	}

}
