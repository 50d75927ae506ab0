package com.letv.coresdk.http;

import android.util.Log;

/**
 * Stand-in for the LeTV core SDK's HTTP logger (com.letv.coresdk), which no registry serves:
 * writes to the Android log.
 */
public class HttpLogger {

    private static final String TAG = "HttpLogger";

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
