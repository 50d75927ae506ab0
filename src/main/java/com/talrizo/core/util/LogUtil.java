package com.talrizo.core.util;

import android.util.Log;

/**
 * Writes messages from web pages and the core library to the log.
 */
public class LogUtil {

    public static void log(String message) {
        Log.d("LogUtil", String.valueOf(message));
    }
}
