package com.letv.core.log;

import android.util.Log;

/**
 * Stand-in for the LeTV core library's logger (com.letv.core), which no registry serves: writes to
 * the Android log.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
