/*
 * Care features; ModelItem stores their ordinals as flagId.
 */
package com.zalvilix.app360.data.model;

public enum NurseType {
	NURSE_LOG, //日志
	NURSE_BLOOD_SUGAR,
	NURSE_BLOOD_PRESSURE,
	NURSE_SPORT,
	NURSE_FOOD,
	NURSE_WEIGHT,
	NURSE_MEDICINE,
	NURSE_REMINDER,
	NURSE_FILE,
}
