package com.talrizo.core.util;

import android.util.Log;

import shared.core.base.model.UserEvent;

/**
 * The app's click statistics. The analytics server is not part of this app: each event is
 * written to the log under the tag "ClickTracker".
 */
public class ClickTracker {

    private static final String TAG = "ClickTracker";

    /** An event id such as "1__1200_3". */
    public static void track(String eventId) {
        Log.i(TAG, eventId);
    }

    public static void track(UserEvent event) {
        Log.i(TAG, JsonUtils.toJson(event));
    }
}
