package com.letv.coresdk.utils;

/**
 * Stand-in for the LeTV core SDK's string helper (com.letv.coresdk), which no registry serves.
 */
public class StringUtils {

    /** The string, or "" for null. */
    public static String maskNull(String s) {
        return s == null ? "" : s;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
