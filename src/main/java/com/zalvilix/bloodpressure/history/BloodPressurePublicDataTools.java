/*
 * Classifies a systolic/diastolic pair into one of six states and maps a state code to a color
 * resource. getBloodPressureState grades each pressure into a band from 1 to 6 and then combines
 * the two bands by a fixed priority. getBloodPressureShowColor turns a state code into a color
 * through the given context.
 */
package com.zalvilix.bloodpressure.history;

import android.content.Context;

import com.zalvilix.app360_2.R;

public class BloodPressurePublicDataTools {

	/*
	 * 根据高低压获取血压状态
	 * int pressure_high:高压
	 * int pressure_low：低压
	 * 状态：1偏低 2理想 3正常 4注意 5就医 6危险
	 */
	public static int getBloodPressureState(int pressure_high, int pressure_low)
	{
		int state = 0;
		int flag_pressure_high = 0;
		int flas_pressure_low = 0;

		// Systolic bands: below 90 is 1; 90–119, 120–139, 140–159 and 160–179 are 2 to 5; 180 or
		// more is 6. Every int falls into one band.
		if (pressure_high < 90){
			flag_pressure_high = 1;
		}else if (pressure_high >= 90 && pressure_high < 120){
			flag_pressure_high = 2;
		}else if (pressure_high >= 120 && pressure_high < 140) {
			flag_pressure_high = 3;
		}else if (pressure_high >= 140 && pressure_high < 160) {
			flag_pressure_high = 4;
		}else if (pressure_high >= 160 && pressure_high < 180) {
			flag_pressure_high = 5;
		}else if (pressure_high >= 180){
			flag_pressure_high = 6;
		}

		if (pressure_low < 60){
			flas_pressure_low = 1;
		}else if (pressure_low >= 60 && pressure_low < 80) {
			flas_pressure_low = 2;
		}else if (pressure_low >= 80 && pressure_low < 90) {
			flas_pressure_low = 3;
		}else if (pressure_low >= 90 && pressure_low < 100) {
			flas_pressure_low = 4;
		}else if (pressure_low >= 100 && pressure_low < 110) {
			flas_pressure_low = 5;
		}else if (pressure_low >= 110){
			flas_pressure_low = 6;
		}

		// Bands 6, 5 and 4 win first, in that order. After them a low band 1 beats 3 and 2, and 3
		// beats 2. For example, 130/55 gives bands 3 and 1 and so state 1, 150/55 gives 4, and
		// 115/85 gives 3. Both bands are always 1 to 6, so the result is never 0.
		if(flag_pressure_high == 6 || flas_pressure_low == 6){
			state = 6;
		}else if(flag_pressure_high == 5 || flas_pressure_low == 5){
			state = 5;
		}else if(flag_pressure_high == 4 || flas_pressure_low == 4){
			state = 4;
		}else if (flag_pressure_high == 1 || flas_pressure_low == 1) {
			state = 1;
		}else if (flag_pressure_high == 3 || flas_pressure_low == 3) {
			state = 3;
		}else if (flag_pressure_high == 2 || flas_pressure_low == 2) {
			state = 2;
		}

		return state;
	}
	
	/*
	 * 根据状态值获取指定的颜色
	 * int bpState:血压状态
	 * Context context:上下文对象
	 */
	public static int getBloodPressureShowColor(int bpState, Context context){
		int bpColor = 0;		
		
		// Codes outside 1 to 6 match no case and return 0.
		switch (bpState){
		case 1:
			bpColor = context.getResources().getColor(R.color.color_pressure1);	//偏低
			break;
		case 2:
			bpColor = context.getResources().getColor(R.color.color_pressure2);	//理想
			break;
		case 3:
			bpColor = context.getResources().getColor(R.color.color_pressure3);	//正常
			break;
		case 4:
			bpColor = context.getResources().getColor(R.color.color_pressure4);	//注意
			break;
		case 5:
			bpColor = context.getResources().getColor(R.color.color_pressure5);	//就医
			break;
		case 6:
			bpColor = context.getResources().getColor(R.color.color_pressure6);	//危险
			break;
		}
		
		return bpColor;
	}

}
