/*
 * Holds one private doctor's service record for a user: the weekly and monthly fees, the doctor's
 * name, title, score, hospital and avatar, and the order and payment ids. parseUserSourceItem
 * builds it from a JSON object. toString prints every field. The class is Serializable, so
 * instances can be passed or stored in serialized form.
 */
package com.zalvilix.app360.data.net;

import com.zalvilix.lib.utils.UtilityBase;

import java.io.Serializable;

import org.json.JSONObject;

public class UserSource implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable as long as the field layout stays compatible.
	 */
	private static final long serialVersionUID = -3308654674564467595L;

	/** 包月价格 */
	public int monthfee;

	/** 包周价格 */
	public int weekfee;

	/** 是否评价过(1:已评价，0：没评价) */
	public String isevaluate;

	/** 收费医生姓名 */
	public String doctname;
	/** 获取用户等级（助手，助理，专家） */
	public String title;
	/** 请求医生订单号 */
	public String sirenOrderNo;
	/** 支付医生费用得环信id */
	public String doctorpay;
	/** 请求私人医生Id */
	public String invitedoctid;
	/** 医生分数 */
	public String eScore;
	/** 医生所在医院id */
	public String hospitalid;
	/** 医生头像 */
	public String head;
	/** 用户订单id */
	public String soid;

	/**
	 * 解析json数据成UserSource 私人医生信息
	 * 
	 * @param jsonObj
	 */
	public static UserSource parseUserSourceItem(JSONObject jsonObj) {

		UserSource source = null;
		// Null input returns null; any non-null object always produces an instance, because every
		// key goes through the UtilityBase helpers and the method itself catches nothing.
		if (jsonObj != null) {
			source = new UserSource();

			// Every value is read into a local first and copied to its field afterwards. Each JSON
			// key has the same name as its field, so renaming a field here means changing the
			// matching key string too.
			int monthfee = UtilityBase.parseJsonKeyInt(jsonObj, "monthfee");
			int weekfee = UtilityBase.parseJsonKeyInt(jsonObj, "weekfee");
			String isevaluate = UtilityBase.parseJsonKeyString(jsonObj,
					"isevaluate");
			String doctname = UtilityBase.parseJsonKeyString(jsonObj, "doctname");
			String title = UtilityBase.parseJsonKeyString(jsonObj, "title");
			String sirenOrderNo = UtilityBase.parseJsonKeyString(jsonObj,
					"sirenOrderNo");
			String doctorpay = UtilityBase.parseJsonKeyString(jsonObj, "doctorpay");
			String invitedoctid = UtilityBase.parseJsonKeyString(jsonObj,
					"invitedoctid");
			String eScore = UtilityBase.parseJsonKeyString(jsonObj, "eScore");
			String hospitalid = UtilityBase.parseJsonKeyString(jsonObj,
					"hospitalid");
			String head = UtilityBase.parseJsonKeyString(jsonObj, "head");
			String soid = UtilityBase.parseJsonKeyString(jsonObj, "soid");

			// The fields are assigned in a different order from the reads, but each field still
			// gets only the value read from its own key.
			source.monthfee = monthfee;
			source.weekfee = weekfee;
			source.isevaluate = isevaluate;
			source.doctorpay = doctorpay;
			source.invitedoctid = invitedoctid;
			source.doctname = doctname;
			source.title = title;
			source.sirenOrderNo = sirenOrderNo;
			source.eScore = eScore;
			source.hospitalid = hospitalid;
			source.head = head;
			source.soid = soid;
		}

		return source;
	}

	/**
	 * Includes all twelve fields, though not in declaration order, which helps when logging a
	 * parsed record.
	 */
	@Override
	public String toString() {
		return "UserSource [monthfee=" + monthfee + ", weekfee=" + weekfee
				+ ", doctorpay=" + doctorpay + ", invitedoctid=" + invitedoctid
				+ ", doctname=" + doctname + ", title=" + title
				+ ", sirenOrderNo=" + sirenOrderNo + ", isevaluate="
				+ isevaluate + ", eScore=" + eScore + ", hospitalid="
				+ hospitalid + ", head=" + head + ", soid=" + soid + "]";
	}
	
}
