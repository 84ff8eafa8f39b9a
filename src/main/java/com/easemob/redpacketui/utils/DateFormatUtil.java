/*
 * Reformats server timestamps from yyyy-MM-dd HH:mm:ss into shorter display patterns without
 * seconds; formatDate also drops the year.
 */
package com.easemob.redpacketui.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 把服务器时间 yyyy-MM-dd HH:mm:ss 转成列表显示的格式；无法解析时原样返回
 */
public class DateFormatUtil {

    public static String formatDate(String date) {
        return format(date, "MM-dd HH:mm");
    }

    public static String formatTime(String date) {
        return format(date, "yyyy-MM-dd HH:mm");
    }

    private static String format(String date, String pattern) {
        try {
            // Creates new formatters on each call because SimpleDateFormat is not thread-safe; a
            // null input throws inside parse and comes back as null.
            return new SimpleDateFormat(pattern, Locale.CHINA).format(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date));
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }
}
