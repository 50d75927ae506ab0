package com.taobao.weex;

import android.app.Application;

/**
 * Stand-in for the Weex SDK's environment flags (com.taobao.weex), which no registry serves.
 * JsFrameworkInit turns true when WXSDKEngine is initialized, since no JS framework loads here.
 */
public class WXEnvironment {

    public static boolean SETTING_FORCE_VERTICAL_SCREEN;

    public static boolean SETTING_FORCE_LANDSCAPE_SCREEN;

    public static boolean JsFrameworkInit;

    static Application application;

    /** The application the engine was initialized with, or null before that. */
    public static Application getApplication() {
        return application;
    }
}
