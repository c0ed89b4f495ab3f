/*
 * Enumerates date granularities, from full year-month-day down to year only.
 */
package com.zalvilix.lib.utils;

public enum DateType {
	YEAR_MONTH_DAY, YEAR_MONTH, YEAR
}
