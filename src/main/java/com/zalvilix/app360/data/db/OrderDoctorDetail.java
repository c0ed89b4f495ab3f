/*
 * Holds one doctor's profile, fees and a weekly grid of morning and afternoon slot values, and
 * builds instances from JSON objects. The two static parsers each fill a different subset of
 * fields. parseOrderDetailDoctorListItem reads the profile and fee keys, and
 * parseOrderDetailDoctorTime reads the fourteen slot keys. An object from one parser therefore
 * leaves the other parser's fields at their Java defaults. Neither parser sets time, state,
 * prvivatedoctorcost, bespeaktime or bespeakState; those change only through their setters.
 */
package com.zalvilix.app360.data.db;

import android.util.Log;

import com.zalvilix.lib.utils.LogUtilBase;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDoctorDetail implements Serializable {
	/**
	 * Fixed serial version so serialized instances stay readable after recompiling; changing it
	 * makes previously serialized objects fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1297990234732252826L;
	private String name; //姓名
	private String hospitalname;//医院
	private String headImagePath;//头像URL
	private String title;//职称
	/**
	 * Not read by either parser, so it stays null unless setTime is called.
	 */
	private String time;//时间
	/**
	 * The fourteen slot fields are filled only by parseOrderDetailDoctorTime, each from the JSON
	 * key spelled exactly like the field, including tuesdaymoring, fridaymoring, saturdaymoring
	 * and sundaymoring, so renaming either the key or the expected name breaks parsing of that
	 * slot.
	 */
	private int mondaymorning;//星期一 上午
	private int mondayafternoon;//星期一 下午
	private int tuesdaymoring;//星期二 上午
	private int tuesdayafternoon;//星期二 下午
	private int wednesdaymorning;//星期三 上午
	private int wednesdayafternoon;//星期三 下午
	private int thursdaymorning;//星期四 上午
	private int thursdayafternoon;//星期四 下午
	private int fridaymoring;//星期五 上午
	private int fridayafternoon;//星期五 下午
	private int saturdaymoring;//星期六 上午
	private int saturdayafternoon;//星期六 下午
	private int sundaymoring;//星期日 上午
	private int sundayafternoon;//星期日 下午
	/**
	 * Read with getInt, so it stays an int, while monthfee and weekfee below are read with
	 * getString and keep the text the server sends, with numeric values coerced to strings.
	 */
	private int cost;//费用
	private String monthfee;//包月费用
	private String weekfee;//包周费用
	/**
	 * Neither parser fills state or prvivatedoctorcost, so both stay 0 until their setters run.
	 */
	private int state;//出诊状态
	private int prvivatedoctorcost;//私人医生
	/**
	 * Filled from the "doctid" key by parseOrderDetailDoctorListItem.
	 */
	private int doctid;// 医生id
	/**
	 * bespeaktime and bespeakState are also left to their setters; no parser here reads them.
	 */
	private long bespeaktime;
	private int bespeakState;//是否预约
	
	
	
	public int getState() {
		return state;
	}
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
	 * Lists every field, including those the chosen parser left at defaults, so a logged object
	 * shows 0 or null for whatever its parser did not fill.
	 */
	@Override
	public String toString() {
		return "OrderDoctorDetail [name=" + name + ", title=" + title
				+ ", time=" + time + ", doctid=" + doctid + ", hospitalname="
				+ hospitalname + ", headImagePath=" + headImagePath
				+ ", mondaymorning=" + mondaymorning + ", mondayafternoon="
				+ mondayafternoon + ", tuesdaymoring=" + tuesdaymoring
				+ ", tuesdayafternoon=" + tuesdayafternoon
				+ ", wednesdaymorning=" + wednesdaymorning
				+ ", wednesdayafternoon=" + wednesdayafternoon
				+ ", thursdaymorning=" + thursdaymorning
				+ ", thursdayafternoon=" + thursdayafternoon
				+ ", fridaymoring=" + fridaymoring + ", fridayafternoon="
				+ fridayafternoon + ", saturdaymoring=" + saturdaymoring
				+ ", saturdayafternoon=" + saturdayafternoon + ", sundaymoring="
				+ sundaymoring + ", sundayafternoon=" + sundayafternoon
				+ ", cost=" + cost + ", state=" + state
				+ ", prvivatedoctorcost=" + prvivatedoctorcost + ", bespeaktime="
				+ bespeaktime + ", bespeakState=" + bespeakState + ", monthfee="+monthfee+", weekfee="+ weekfee+ "]";
	}
	/**
	 * Builds the profile part from one list-item JSON object and returns null for null input. Two
	 * JSON key names differ from the field names: "doctname" fills name and "head" fills
	 * headImagePath.
	 */
	public static OrderDoctorDetail parseOrderDetailDoctorListItem(JSONObject jDoctor){
		OrderDoctorDetail orderDetailDoctor =null;
		if(jDoctor != null){
			orderDetailDoctor=new OrderDoctorDetail();
			// All eight reads share one try block, so the first missing or mistyped key stops
			// parsing, and fields read before it keep their values. For example, if "hospitalname"
			// is missing, name, title and cost are set, while hospitalname, headImagePath, doctid,
			// monthfee and weekfee stay at their defaults.
			try {
				orderDetailDoctor.setName(jDoctor.getString("doctname"));
				orderDetailDoctor.setTitle(jDoctor.getString("title"));
				orderDetailDoctor.setCost(jDoctor.getInt("cost"));
				orderDetailDoctor.setHospitalname(jDoctor.getString("hospitalname"));
				orderDetailDoctor.setHeadImagePath(jDoctor.getString("head"));
				orderDetailDoctor.setDoctid(jDoctor.getInt("doctid"));
				orderDetailDoctor.setMonthfee(jDoctor.getString("monthfee"));
				orderDetailDoctor.setWeekfee(jDoctor.getString("weekfee"));
			} catch (JSONException e) {
				// The exception is only logged, not rethrown, so the caller receives the partly
				// filled object with no signal of the failure.
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			}
		}
		// Null only when jDoctor was null; a parse failure still returns the object built so far.
		return orderDetailDoctor;
	}
	/**
	 * Builds the weekly slot part from a JSON object and leaves every profile and fee field at its
	 * default, so a caller that needs both parts must combine the results of the two parsers.
	 */
	public static OrderDoctorDetail parseOrderDetailDoctorTime(JSONObject jDoctor){
		OrderDoctorDetail orderDetailDoctor =null;
		if(jDoctor != null){
			orderDetailDoctor=new OrderDoctorDetail();
			// As in the list parser, one failing getInt ends the block: slots read earlier are
			// kept and later ones stay 0, the same value a slot holds when the JSON gives 0.
			try {
				orderDetailDoctor.setMondaymorning(jDoctor.getInt("mondaymorning"));
				orderDetailDoctor.setMondayafternoon(jDoctor.getInt("mondayafternoon"));
				orderDetailDoctor.setTuesdaymoring(jDoctor.getInt("tuesdaymoring"));
				orderDetailDoctor.setTuesdayafternoon(jDoctor.getInt("tuesdayafternoon"));
				orderDetailDoctor.setWednesdaymorning(jDoctor.getInt("wednesdaymorning"));
				orderDetailDoctor.setWednesdayafternoon(jDoctor.getInt("wednesdayafternoon"));
				orderDetailDoctor.setThursdaymorning(jDoctor.getInt("thursdaymorning"));
				orderDetailDoctor.setThursdayafternoon(jDoctor.getInt("thursdayafternoon"));
				orderDetailDoctor.setFridaymoring(jDoctor.getInt("fridaymoring"));
				orderDetailDoctor.setFridayafternoon(jDoctor.getInt("fridayafternoon"));
				orderDetailDoctor.setSaturdaymoring(jDoctor.getInt("saturdaymoring"));
				orderDetailDoctor.setSaturdayafternoon(jDoctor.getInt("saturdayafternoon"));
				orderDetailDoctor.setSundaymoring(jDoctor.getInt("sundaymoring"));
				orderDetailDoctor.setSundayafternoon(jDoctor.getInt("sundayafternoon"));
				
			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			}
		}
		// Returns null only for null input; getInt also accepts numeric strings, so "1" and 1 give
		// the same slot value.
		return orderDetailDoctor;
	}

}
