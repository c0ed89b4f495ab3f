/*
 * Public-field holder for one measurement result; the ALERM_STATUS constants give 0 for off and 1
 * for on.
 */
package com.zalvilix.app360.data.net;

//测量后返回的信息
public class BloodDetail {
	public static final int ALERM_STATUS_OFF = 0;
	public static final int ALERM_STATUS_ON = 1;

	public int state;
	public double value;
	public double lastTime;
	public double lastAvg;
	public int alermStatus;
	public String valueRange;
	public String remark;
	public String message;
	public String feedbackInfo;
}
