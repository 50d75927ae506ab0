package com.talrizo.core.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * The one runtime singleton: the Application (as the app context), this build's channel and
 * version from its AppHost, and the live activities, the current one last.
 */
public class AppInfo implements Application.ActivityLifecycleCallbacks {

    private static final AppInfo instance = new AppInfo();

    private Application application;
    private AppHost host;
    private final List<Activity> activities = new ArrayList<Activity>();
    private Activity currentActivity;

    public static AppInfo getInstance() {
        return instance;
    }

    /**
     * Called once from the Application's onCreate. The Application is kept as the context and, if
     * it is an AppHost, as the source of channel and version.
     */
    public void init(Application app) {
        if (application != null) {
            return;
        }
        application = app;
        if (app instanceof AppHost) {
            host = (AppHost) app;
        }
        app.registerActivityLifecycleCallbacks(this);
    }

    /** The Application itself. */
    public Context getContext() {
        return application;
    }

    public String getChannel() {
        return host != null ? host.getChannelCode() : null;
    }

    public String getVersionName() {
        return host != null ? host.getVersionName() : null;
    }

    /** The project key of this build, e.g. "yoga". */
    public String getProject() {
        return host != null ? host.getAppKey() : null;
    }

    public boolean isYogaApp() {
        return "yoga".equals(getProject());
    }

    /** This library is built into the TV app only. */
    public boolean isTvApp() {
        return true;
    }

    /** The device's Android id with its maker and model, e.g. "Xiaomi MiTV4 1a2b3c4d5e6f7a8b". */
    public String getDeviceInfo() {
        String androidId = application == null ? null
                : Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        return Build.MANUFACTURER + " " + Build.MODEL + " " + androidId;
    }

    /** The last resumed activity that is still alive, else the newest live one. */
    public synchronized Activity getCurrentActivity() {
        if (currentActivity != null) {
            return currentActivity;
        }
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized void finishActivities() {
        finishActivities(null);
    }

    /** Finishes every live activity but the one kept. */
    public synchronized void finishActivities(Activity kept) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity != kept) {
                activity.finish();
            }
        }
    }

    /** Leaves the app: every live activity is finished. */
    public void exit() {
        finishActivities();
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
