package com.taobao.weex;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Weex SDK's manager (com.taobao.weex), which no registry serves: posts a task to
 * the main thread.
 */
public class WXSDKManager {

    private static final WXSDKManager INSTANCE = new WXSDKManager();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static WXSDKManager getInstance() {
        return INSTANCE;
    }

    public void postOnUiThread(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }
}
