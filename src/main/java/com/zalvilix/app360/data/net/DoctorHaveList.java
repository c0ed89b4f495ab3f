package com.zalvilix.app360.data.net;

import android.util.Log;

import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 已经有服务的医生列表
 */
public class DoctorHaveList { 
	//类型服务中
	public static final int SERVICE_STATUS_YES = 1;
	//类型已过期
	public static final int SERVICE_STATUS_NO = 0;
	//私人订制
	public static final int SERVICE_TYPE_PRIVATE = 1;
	//线上
	public static final int SERVICE_LINE_ONLINE = 1;
	//线下
	public static final int SERVICE_LINE_OFFLINE = 0;
	//值班
	public static final int SERVICE_TYPE_DUTY = 0;
	//关注类型
    public static final int ATTENT_TYPE = 4;
    //医生Id
    public String doctorId;
    //姓名
    public String doctorName;
    //头像
    public String doctorIconUrl;
    //头衔
    public String title;
    //收费标准
    public int serviceFees;
    //分区
    public String hospitalName;
    //在线离线状态
    public String isLine;
    //商家Id
    public String hospitalId;
    //未读消息
	public String noReplyNum;
	//最后回复时间
	public String lastReplyDateLine;
	//最后回复消息
	public String lastReplyMessage;
	//服务时间
	public String serviceTime;
	//服务状态
	public int serviceStatus;
	//服务类型：值班－0，私人订制－1
	public int serviceType;
	
    //解析并返回实例对象，关注、非服务中及私人订制的条目返回null
    public static DoctorHaveList parseDoctorHaveList(JSONObject obj){
        // Returns null for null input, for servicetype 4 or 1, and for servicestatus other than 1.
        // Any other servicetype, such as 0, is kept.
        DoctorHaveList mDoctorHaveList = null;
		if(obj == null){
			return mDoctorHaveList;
		}
		mDoctorHaveList = new DoctorHaveList();

		try {
			// A missing servicetype or servicestatus jumps to the catch, which returns null.
			int servicetype = obj.getInt("servicetype");
			if(servicetype == ATTENT_TYPE){
				//服务为关注的跳出
				return null;
			}
			int servicestatus = obj.getInt("servicestatus");
			if(servicestatus != SERVICE_STATUS_YES){
				//服务过期（未进行中）退出
				return null;
			}
			//商家ID
			String hospitalid = obj.getString("hospitalid");
			//商家名称
			String hospitaliname = obj.getString("hospitalname");
			//未读消息数
			String noreplynum = obj.getString("noreplynum");
			//最后回复
			JSONObject lastReplyObj = obj.getJSONObject("lastreply");
			// This check comes after lastreply is read, so a private entry with no lastreply
			// returns null through the catch.
			if(servicetype == SERVICE_TYPE_PRIVATE){
				//私人订制跳出本次添加
				return null;
			}
			
			String lastreplymessage = lastReplyObj.getString("message");
			String lastreplydateline = lastReplyObj.getString("dateline");
			//最后回复消息
			mDoctorHaveList.lastReplyMessage = lastreplymessage;
			//最后回复日期
			mDoctorHaveList.lastReplyDateLine = lastreplydateline;
			
			//商户ID
			mDoctorHaveList.hospitalId = hospitalid;
			//医生
			mDoctorHaveList.doctorId = UtilityBase.parseJsonKeyString(obj, "doctid");
			mDoctorHaveList.doctorName = UtilityBase.parseJsonKeyString(obj, "doctname");
			//商户名称
			mDoctorHaveList.hospitalName = hospitaliname;
			//服务状态
			mDoctorHaveList.serviceStatus = servicestatus;
			//未读消息
			mDoctorHaveList.noReplyNum = noreplynum;
			//服务状态
			mDoctorHaveList.serviceStatus = servicestatus;
			//服务类型：值班－0，私人订制－1
			mDoctorHaveList.serviceType = servicetype;
		} catch (JSONException e) {
			// After a JSON error null is returned, so a partly filled instance never reaches
			// callers.
			LogUtilBase.LogD("JSONException:",Log.getStackTraceString(e));
			return null;
		}
		return mDoctorHaveList;
    }
	
}
