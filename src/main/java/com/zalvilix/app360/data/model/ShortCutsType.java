/*
 * Shortcut kinds; ModelItem iterates them in this order and pairs each with an icon by position.
 */
package com.zalvilix.app360.data.model;

/**
 * 快捷键类型
 *
 */
public enum ShortCutsType {
	SCT_BLOOD_CHECK,
	SCT_BLOOD_PRESSURE_CHECK,
	SCT_SPORT_MANAGE,
	SCT_FOOD_MANAGE,
	SCT_MEDICINE_MANAGE,
	SCT_REMINDER_MANAGE,
	
	SCT_BAODIAN,
	SCT_ZIXUN_DOCTOR, //直接咨询医生
}
