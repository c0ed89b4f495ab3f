/*
 * Turns millisecond timestamps into date-time text for query parameters.
 */
package com.zendelor.module.Tool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateToolKit {

    /**
     * 毫秒时间戳转成 "yyyy-MM-dd HH:mm:ss"，用作服务器查询的 start_date / end_date。
     * 结果里的空格由调用方替换成 %20。
     */
    public static String getStringDate(long time) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; the device's
        // default time zone applies.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return format.format(new Date(time));
    }
}
