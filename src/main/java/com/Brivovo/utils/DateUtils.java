/*
 * Time helpers: a local and a server-adjusted millisecond clock, pattern formatting in the default
 * locale and time zone, and relative text for a timestamp in seconds.
 */
package com.Brivovo.utils;

import android.content.Context;

import com.Brivovo.application.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class DateUtils {

    /** 本机当前时间（毫秒） */
    public static long getNowTime() {
        return System.currentTimeMillis();
    }

    /** 服务器当前时间（毫秒）：本机时间减去 AttributionManager 算出的时间差 MyApplication.DIFFER_TIME */
    public static long getServiceTime() {
        // A positive DIFFER_TIME means the local clock runs ahead, e.g. local 1,000,500 ms with
        // DIFFER_TIME 500 gives 1,000,000.
        return getNowTime() - MyApplication.DIFFER_TIME;
    }

    /** 毫秒时间戳按 pattern 格式化，如 (0, "yyyy-MM-dd") */
    public static String timeStampToDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * 相对时间文字，如 "5 minutes ago"。time 为服务器给的秒级时间戳（与其它接口的时间一样是秒）。
     */
    public static String getTimeFormatText(long time, Context context) {
        // Seconds are scaled to milliseconds; MINUTE_IN_MILLIS keeps spans under a minute from
        // being shown in seconds.
        return android.text.format.DateUtils.getRelativeTimeSpanString(time * 1000, getNowTime(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
