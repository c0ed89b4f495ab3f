package com.zalvilix.bloodglucose.util;

/**
 * @description 血糖仪数据处理工具类
 */
public class BloodGlucose_DataUtil {
    /**
     * @param value 血糖仪返回值，单位为mg/dl
     * @return 转换为 mmol/L 的值，保留一位小数(如 5.6)
     */
    public static double getXueTangData(int value) {
        // Integer math rounds half up to one decimal: 100 gives 555, then 560, then 56, then 5.6.
        return (value * 100 / 18 + 5) / 10 / 10.0;
    }
}
