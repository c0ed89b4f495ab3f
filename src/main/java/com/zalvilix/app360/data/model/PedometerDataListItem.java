/*
 * One pedometer list row's values, held in public fields.
 */
package com.zalvilix.app360.data.model;

/**
 * 计步器listItem
 */

public class PedometerDataListItem {
	public int step;
	public int calorie;
	public long useTime;
	public int date;
	public int plan;
}
