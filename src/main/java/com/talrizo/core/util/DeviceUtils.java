package com.talrizo.core.util;

import java.util.Locale;

/**
 * The device id as shown to the user.
 */
public class DeviceUtils {

    /** The encoded device details in upper case, the same id the web pages get in lower case. */
    public static String formatDeviceId(String deviceInfo) {
        return EncodeUtil.encode(deviceInfo).toUpperCase(Locale.US);
    }
}
