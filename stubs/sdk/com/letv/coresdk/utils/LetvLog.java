package com.letv.coresdk.utils;

import android.util.Log;

/**
 * Stand-in for the LeTV core SDK's log (com.letv.coresdk), which no registry serves: writes to the
 * Android log.
 */
public class LetvLog {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
