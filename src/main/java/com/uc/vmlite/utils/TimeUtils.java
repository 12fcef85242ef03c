/*
 * Formats timestamps and durations for display, and tests whether a time falls on today's date or
 * in the current year. Date tests format both times in the device's default time zone and compare
 * the strings, so "today" follows the local calendar. formatRelativeTime takes seconds and passes
 * older times to the shared day/month formatters.
 */
package com.uc.vmlite.utils;

import android.content.Context;
import android.os.SystemClock;

import com.uc.vmlite.R;
import com.elverix.base.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    /**
     * Created once when the class loads and reused by formatDayMonth and formatDayMonthYear.
     */
    static private PatternFormat dayMonthFormat = PatternFormat.create("dd/MM");
    static private PatternFormat dayMonthYearFormat = PatternFormat.create("dd/MM/yyyy");

    public static long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * 判断时间戳是否是今天
     */
    public static boolean isSameDay(long timeStamp) {
        // Both dates are formatted as yyyy-MM-dd and compared as text, so the same day and month
        // in another year gives false.
        Date dt = new Date();
        dt.setTime(timeStamp);

        Date nowdt = new Date();

        String pattern = "yyyy-MM-dd";
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        String dtstr = formatter.format(nowdt);
        String strdt = formatter.format(dt);
        if (dtstr.equals(strdt)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否是今年
     */
    public static boolean isSameYear(long timeStamp) {
        Date dt = new Date();
        dt.setTime(timeStamp);

        Date nowdt = new Date();

        String pattern = "yyyy";
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        String dtstr = formatter.format(nowdt);
        String strdt = formatter.format(dt);
        if (dtstr.equals(strdt)) {
            return true;
        } else {
            return false;
        }
    }

    public static String getTodayDate() {
        Date nowdt = new Date();
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(nowdt);
    }

    /**
     * 格式化时间戳
     */
    public static String formatDotDate(long timeStamp) {
        Date dt = new Date();
        dt.setTime(timeStamp);
        String strdt;
        String pattern = "yyyy.MM.dd";
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        strdt = formatter.format(dt);
        return strdt;
    }

    /**
     * Picks the most compact form: "HH:mm" for today, "MMM dd" within the current calendar year,
     * and "MM/dd/yyyy" otherwise. The month name in "MMM" follows the default locale.
     */
    public static String formatShortTime(long timeStamp) {
        if (isSameDay(timeStamp)) {
            return new SimpleDateFormat("HH:mm").format(new Date(timeStamp));
        } else if (isSameYear(timeStamp)) {
            return new SimpleDateFormat("MMM dd").format(new Date(timeStamp));
        } else {
            return new SimpleDateFormat("MM/dd/yyyy").format(new Date(timeStamp));
        }
    }

    /**
     * Same three cases as formatShortTime, with the time of day added to the two older forms.
     */
    public static String formatDateTime(long timeStamp) {
        if (isSameDay(timeStamp)) {
            return new SimpleDateFormat("HH:mm").format(new Date(timeStamp));
        } else if (isSameYear(timeStamp)) {
            return new SimpleDateFormat("MMM dd HH:mm").format(new Date(timeStamp));
        } else {
            return new SimpleDateFormat("MM/dd/yyyy HH:mm").format(new Date(timeStamp));
        }
    }

    /**
     * 格式化时长
     */
    public static String formatDuration(long millis) {
        // Minutes are not wrapped into hours. 125000 ms gives minute 2 and second 5, so "02'05\"";
        // 3700000 ms gives "61'40\"". Leftover milliseconds below a second are dropped.
        StringBuilder builder = new StringBuilder();
        long minute = millis / 60000;
        long second = (millis % 60000) / 1000;
        if (minute < 10) {
            builder.append("0");
        }
        builder.append(minute + "'");
        if (second < 10) {
            builder.append("0");
        }
        builder.append(second).append("\"");
        return builder.toString();
    }

    // time 时间戳，单位秒
    public static String formatRelativeTime(Context context, String time) {
        if (CommonUtils.isEmpty(time)) {
            return "";
        }
        try {
            // now is in seconds, matching time. A tt of at most 60, including future times that
            // give a negative tt, shows the just-now string. Examples: tt 150 gives "2m ago", 7200
            // gives "2h ago", and 200000 gives "2d ago". 604800 seconds is seven days and 31536000
            // is 365 days. Non-numeric time makes Long.valueOf throw, and the result is "".
            long now = System.currentTimeMillis() / 1000;
            long lastTime = Long.valueOf(time);
            long tt = now - lastTime;
            if (tt <= 60) {
                // Just Now
                return context.getResources().getString(R.string.ugc_time_just_now);
            } else if (tt < 3600) {
                return String.valueOf(tt / 60) + "m ago";
            } else if (tt < 86400) {
                return String.valueOf(tt / 3600) + "h ago";
            } else if (tt < 604800) {
                return String.valueOf(tt / 86400) + "d ago";
            } else if (tt < 31536000) { // 一年以内
                // Multiplied by 1000 because the day/month formatters take milliseconds.
                long lasttmd = lastTime * 1000; // 毫秒
                return formatDayMonth(lasttmd);
            } // 一年以前
            long lasttmd = lastTime * 1000; // 毫秒
            return formatDayMonthYear(lasttmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String formatDayMonth(long timeStamp) {
        return dayMonthFormat.format(new Date(timeStamp));
    }

    public static String formatDayMonthYear(long timeStamp) {
        return dayMonthYearFormat.format(new Date(timeStamp));
    }
}
