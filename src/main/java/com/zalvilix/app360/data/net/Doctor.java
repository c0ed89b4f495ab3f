package com.zalvilix.app360.data.net;

import java.io.Serializable;

/**
 * @描述 私人订制和电话咨询的信息
 */
public class Doctor implements Serializable {
	/** 私人订制服务状态 */
	public int isService;
	/**周服务费用*/
	public String weekFee;
	/**月服务费用*/
	public String monthFee;
	/**购买人数*/
	public String buyNum;
	/**是否购买私人定制,1:是，0:否 */
	public int isBuy;
	/**
	 * Filled from the siren object's soid key in DoctorInfo.parseDoctorInfo.
	 */
	public String soid;
}
