package com.letv.core.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the LeTV core library's handler helper (com.letv.core), which no registry serves.
 */
public class HandlerUtils {

    private static Handler uiThreadHandler;

    public static synchronized Handler getUiThreadHandler() {
        if (uiThreadHandler == null) {
            uiThreadHandler = new Handler(Looper.getMainLooper());
        }
        return uiThreadHandler;
    }
}
