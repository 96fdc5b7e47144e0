/*
 * Formats a millisecond epoch time with the given SimpleDateFormat pattern in the default locale
 * and time zone; a rejected pattern is logged and yields an empty string.
 */
package com.cysatec.kinggrid.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化处理工具类
 */
public class DateUtil {

    public static String convert(long time, String format) {
        Date date = new Date(time);
        String timeString = "";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            timeString = simpleDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeString;
    }
}
