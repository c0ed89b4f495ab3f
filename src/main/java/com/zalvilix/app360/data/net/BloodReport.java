/*
 * Public-field holder for a report's type and its start and end times.
 */
package com.zalvilix.app360.data.net;

/***
 * 血压报告参数
 */
public class BloodReport {
	public int reportType;
	public long reportStartTime;
	public long reportEndTime;
}
