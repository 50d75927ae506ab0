package com.talrizo.core.module;

import android.content.Context;

import com.talrizo.core.util.TaskTimer;

/**
 * Makes sure the core library's timer is up before a screen that may be the first one of a
 * process (a deep link) builds itself; the application has set up the runtime already.
 */
public class ModuleManager {

    public static void init(Context context) {
        TaskTimer.init();
    }
}
