/*
 * Holds one doctor and order entry, fills it from a JSON object in parseDoctorListItem, and prints
 * most of its fields through toString. The conversation, conversationId and sortTime fields are
 * not set in this class.
 */
package com.zalvilix.app360.data.db;

import android.util.Log;

import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.hyphenate.chat.EMConversation;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单医生信息
 */
public class OrderDoctor implements Serializable {

    private static final long serialVersionUID = -4716690137180724102L;

    /**
     * 会话
     */
    public EMConversation conversation;
    /**
     * 医生姓名
     */
    public String name;
    /**
     * 职称
     */
    public String title;
    /**
     * 状态值
     */
    public int status;
    /**
     * 头像地址
     */
    public String headImagePath;
    /**
     * 医生id
     */
    public String docId;
    /**
     * 服务消息
     */
    public String message;
	/**
	 * 回复时间
	 */
    public String replytime;
	/**
	 * 所属医院
	 */
    public String hospital;
    /**
     * 医院Id
     */
    public String hospitalId;
	/**
	 * 认证类型
	 */
    public String authentication;
    /**
     * 订单编号
     */
    public String soid;
    /**
     * 用于排序的时间字符串
     */
    public String sortTime;
    /**
     * 医生状态
     */
    public int serviceStatus;
    /**
     * 服务类型
     */
    public int servicetype;
    /**
     * 消息id
     */
    public String mid;
    /**
     * 服务开始时间
     */
    public String timestart;
    /**
     * 环信会话ID
     */
    public String conversationId;

    /**
     * Leaves out conversation, conversationId and sortTime.
     */
    @Override
    public String toString() {
        return "OrderDoctor [name=" + name + ", title=" + title + ", status=" + status + ", headImagePath="
                + headImagePath + ", docId=" + docId + ", message="
                + message + ", replytime=" + replytime + ", hospital=" + hospital + ", hospitalId=" + hospitalId + ", authentication="
                + authentication + ", soid="+ soid + ", mid="+ mid + ", servicetype="+ servicetype + ", timestart="+ timestart + ", serviceStatus="+ serviceStatus + "]";
    }

    /**
     * Reads keys in a fixed order, and the getString and getInt calls throw on a missing key. The
     * first such key therefore ends parsing, but the object is still returned with the later
     * fields at their defaults; null input gives null.
     */
    public static OrderDoctor parseDoctorListItem(JSONObject object) {
        OrderDoctor listItem = null;
        if (object != null) {
            listItem = new OrderDoctor();

            try {
                listItem.docId = object.getString("doctid");
                listItem.name = object.getString("doctname");
                listItem.headImagePath = object.getString("head");
                listItem.title = object.getString("title");
                listItem.message = object.getString("message");
                listItem.replytime = object.getString("replytime");
                listItem.hospital = object.getString("hospitalname");
                listItem.hospitalId = object.getString("hospitalid");
                // status comes from the deadline key, while serviceStatus below comes from the
                // status key; keep the two apart when changing either.
                listItem.status = object.getInt("deadline");
                listItem.servicetype = object.getInt("servicetype");
                listItem.authentication = object.getString("audittype");
				// soid, mid and status are read through UtilityBase helpers instead of getString
				// and getInt.
				listItem.soid = UtilityBase.parseJsonKeyString(object, "soid");
				listItem.mid = UtilityBase.parseJsonKeyString(object, "mid");
				listItem.serviceStatus = UtilityBase.parseJsonKeyInt(object, "status");
                // timestart is read last, so if it is missing, every earlier field is still
                // filled.
                listItem.timestart = object.getString("timestart");
            } catch (JSONException e) {
                LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
            }
        }

        return listItem;
    }
}
