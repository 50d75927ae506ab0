package com.talrizo.core.module;

import android.app.Application;
import android.content.Context;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.util.TaskTimer;

/**
 * Makes sure the core library's runtime is up before a screen that may be the first one of a
 * process (a deep link) builds itself.
 */
public class ModuleManager {

    public static void init(Context context) {
        if (!AppInfo.getInstance().isInitialized()) {
            AppInfo.getInstance().init((Application) context.getApplicationContext());
        }
        TaskTimer.init();
    }
}
