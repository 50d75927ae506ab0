package com.pelvadex.tv.app;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.util.ClickTracker;

import app.core.common.manager.KeyValueStore;

public class AppEventLogger {

    /**
     * Each trackEventN method sends one fixed event id to ClickTracker.
     */
    public static void trackEvent5() {
        ClickTracker.track("1__1100_5");
    }


    public static void trackEvent9() {
        ClickTracker.track("1__1100_9");
    }

    public static void trackEvent4() {
        ClickTracker.track("1__1100_4");
    }

    public static void trackEvent3() {
        ClickTracker.track("1__1100_3");
    }

    public static void trackEvent1() {
        ClickTracker.track("1__1100_1");
    }

    public static void trackEvent2() {
        ClickTracker.track("1__1100_2");
    }

    /**
     * A click on an entry of the training home that opens a page (the featured page, the app
     * update).
     */
    public static void logClick() {
        ClickTracker.track("tvYogaClickFeature");
    }

    /**
     * 同步应用版本
     */
    public static void syncAppVersionName() {
        String currentVersion = AppInfo.getInstance().getVersionName();
        String storedVersion = KeyValueStore.getInstance().getString("KEYSC_S_APP_VERSION_NAME");
        // Tracks once per version change, including the first run when nothing is stored yet. A
        // null version name is skipped.
        if (currentVersion != null && !currentVersion.equals(storedVersion)) {
            ClickTracker.track("0__2100_14");
            // Stored after tracking so the same version is not reported again.
            KeyValueStore.getInstance().putString("KEYSC_S_APP_VERSION_NAME", currentVersion);
        }
    }
}
