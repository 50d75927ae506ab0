package com.talrizo.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Durations and dates as text. Durations are counted, not read as a clock time, so no time zone
 * shifts them.
 */
public class TimeUtils {

    /**
     * A duration in the pattern's fields: "kk" or "HH" hours, "mm" minutes, "ss" seconds, two
     * digits each. Without an hour field the minutes hold the whole hours: 3,723,000 ms gives
     * "01:02:03" for "kk:mm:ss" and "62:03" for "mm:ss".
     */
    public static String formatTime(String pattern, long ms) {
        long seconds = ms / 1000;
        boolean hasHours = pattern.contains("kk") || pattern.contains("HH");
        long minutes = hasHours ? seconds / 60 % 60 : seconds / 60;
        return pattern.replace("kk", two(seconds / 3600)).replace("HH", two(seconds / 3600))
                .replace("mm", two(minutes)).replace("ss", two(seconds % 60));
    }

    private static String two(long value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /** "mm:ss", or "HH:mm:ss" from one hour on. */
    public static String formatDuration(int ms) {
        return formatTime(ms >= 3600000 ? "HH:mm:ss" : "mm:ss", ms);
    }

    /** The local date and time as yyyyMMddHHmmss. */
    public static String formatDate(long ms) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(ms));
    }
}
