/*
 * Builds one doctor list row from a JSON object with parseDoctorListItem; the BUY_ constants name
 * the values 1 and 0.
 */
package com.zalvilix.app360.data.net;

import android.util.Log;

import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 医生列表实例
 */
public class DoctorListItem {
	//购买实体类，服务中
	public static int BUY_YES = 1;
	//购买实体类，不服务
	public static int BUY_NO = 0;
	//医生Id
    public String doctorId;
    //姓名
    public String doctorName;
    //科室
    public String department;
    //头像
    public String doctorIconUrl;
    //头衔
    public String doctorTitle;
    //收费标准
    public String serviceFees;
    //预约费用
    public String paymonth;
    //分区
    public String hospitalName;
    //加号
	public String doctorNum;
	//是否预约
	public String isJiahao;
	//是否私人定制
	public String isSiren;
	//购买状态
	public int isBuy;
	
	 //解析并返回实例对象
    public static DoctorListItem parseDoctorListItem(JSONObject obj){
        DoctorListItem mDoctor = null;
		if(obj != null){
			mDoctor = new DoctorListItem();
			// Every key except paymonth is read with getString, which throws on the first missing
			// one, so fields from that key on stay null; paymonth goes through the UtilityBase
			// helper instead.
			try {
				//医生ID
				mDoctor.doctorId = obj.getString("doctid");
				//姓名
				mDoctor.doctorName = obj.getString("doctname");
				//头像
				mDoctor.doctorIconUrl = obj.getString("head");
				//头衔
				mDoctor.doctorTitle = obj.getString("title");
				//收费标准
				mDoctor.serviceFees = obj.getString("servicefees");
				//预约费用
				mDoctor.paymonth = UtilityBase.parseJsonKeyString(obj, "paymonth");
				//商家
				mDoctor.hospitalName = obj.getString("hospitalname");
				//加号
				mDoctor.doctorNum = obj.getString("jiahao");
				//是否预约开通
				mDoctor.isJiahao = obj.getString("isJiahao");
				//是否私人定制
				mDoctor.isSiren = obj.getString("isSiren");
			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:",Log.getStackTraceString(e));
			}
		}
		// Null only when obj is null; otherwise the object is returned, even after a logged
		// JSONException.
		return mDoctor;
    }
	
}
