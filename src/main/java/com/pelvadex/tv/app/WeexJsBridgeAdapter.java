/*
 * Answers the Weex JS bridge's host calls from app-wide singletons: events go to
 * NotificationCenter, user, token and VIP data come from AppConfig, and device and channel data
 * from AppInfo. Calls that need a screen act on whichever activity AppInfo reports as current, and
 * do nothing or return a default when that is not a BaseActivityTV. Subclasses supply getTrace.
 */
package com.pelvadex.tv.app;

import android.app.Activity;

import app.config.AppConfig;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.util.EncodeUtil;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.core.util.LogUtil;
import com.talrizo.weex.module.WXJSBridge;

import java.util.Map;

public abstract class WeexJsBridgeAdapter implements WXJSBridge.Adapter {
    @Override
    public void sendEvent(String eventName) {
        // Posts with no payload, so listeners receive only the event name.
        NotificationCenter.getInstance().postNotification(eventName, null);
    }

    @Override
    public String getAppChannel() {
        return AppInfo.getInstance().getChannel();
    }

    @Override
    public void hideLoading() {
        Activity activity = AppInfo.getInstance().getCurrentActivity();
        if (activity instanceof BaseActivityTV) {
            ((BaseActivityTV) activity).hideLoading();
        }
    }

    @Override
    public void showLoading() {
        Activity activity = AppInfo.getInstance().getCurrentActivity();
        if (activity instanceof BaseActivityTV) {
            ((BaseActivityTV) activity).showLoading();
        }
    }

    @Override
    public String getDeviceId() {
        // The device info passes through EncodeUtil before it reaches script code.
        return EncodeUtil.encode(AppInfo.getInstance().getDeviceInfo());
    }

    @Override
    public String getUserId() {
        return String.valueOf(AppConfig.getInstance().getUserId());
    }

    @Override
    public String getUserToken() {
        return AppConfig.getInstance().getUserToken();
    }


    @Override
    public Map<String, String> getCurrentUser() {
        // Serializes the current user object into a string map through JsonUtils.
        return JsonUtils.toJsonMap(AppConfig.getInstance().getCurrentUser());
    }

    @Override
    public Map<String, String> getPayMember() {
        return JsonUtils.toJsonMap(AppConfig.getInstance().getPayMember());
    }

    @Override
    public boolean openUrl(String url) {
        Activity activity = AppInfo.getInstance().getCurrentActivity();
        // Stays false when the current activity is not a BaseActivityTV, including when there is
        // none; otherwise it carries the result of AppUrlHandler.openUrl.
        boolean flag = false;
        if (activity instanceof BaseActivityTV) {
            flag = AppUrlHandler.openUrl((BaseActivityTV) activity, url);
        }
        return flag;
    }

    @Override
    public boolean isVip() {
        return AppConfig.getInstance().isVip();
    }


    @Override
    public long getActivityId() {
        Activity activity = AppInfo.getInstance().getCurrentActivity();
        // Reports the current activity's first launch time, or 0 when that activity is not a
        // BaseActivityTV.
        long activityId = 0;
        if (activity instanceof BaseActivityTV) {
            activityId = ((BaseActivityTV) activity).getFirstLaunchTime();
        }
        return activityId;
    }

    @Override
    public String getUserInfoJson() {
        return AppConfig.getInstance().getUserInfoJson();
    }

    @Override
    public void printLog(String s) {
        LogUtil.log(s);
    }

    @Override
    public abstract Map<String, String> getTrace();

}
