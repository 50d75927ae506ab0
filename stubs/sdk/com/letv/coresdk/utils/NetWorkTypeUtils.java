package com.letv.coresdk.utils;

import android.content.Context;

import com.talrizo.core.util.NetworkUtils;

/**
 * Stand-in for the LeTV core SDK's network-type helper (com.letv.coresdk), which no registry
 * serves.
 */
public class NetWorkTypeUtils {

    public static boolean isWifi(Context context) {
        return NetworkUtils.isWifiConnected(context);
    }
}
