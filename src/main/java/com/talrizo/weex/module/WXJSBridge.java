/*
 * Forwards every call to the static adapter and returns its value unchanged; the bridge keeps no
 * state of its own. One adapter serves all bridge instances, so assigning it switches the target
 * for every page at once. It must be set before script calls any method, because each method
 * dereferences it directly.
 */
package com.talrizo.weex.module;

import java.util.Map;

/**
 * The Weex module "WXJSBridge" that page script calls: each method hands the call on to the one
 * adapter the page host sets (WeexInitializer.setBridgeAdapter).
 */
public class WXJSBridge {

    /** What the host app offers to page script. */
    public interface Adapter {
        void sendEvent(String eventName);

        String getAppChannel();

        void hideLoading();

        void showLoading();

        String getDeviceId();

        String getUserId();

        String getUserToken();

        Map<String, String> getCurrentUser();

        Map<String, String> getPayMember();

        boolean openUrl(String url);

        boolean isVip();

        long getActivityId();

        String getUserInfoJson();

        void printLog(String s);

        Map<String, String> getTrace();
    }

    /**
     * Public and static: whatever assigns it last serves every bridge instance.
     */
    public static Adapter adapter;

    public void sendEvent(String eventName) {
        adapter.sendEvent(eventName);
    }

    public String getAppChannel() {
        return adapter.getAppChannel();
    }

    public void hideLoading() {
        adapter.hideLoading();
    }

    public void showLoading() {
        adapter.showLoading();
    }

    public String getDeviceId() {
        return adapter.getDeviceId();
    }

    public String getUserId() {
        return adapter.getUserId();
    }

    public String getUserToken() {
        return adapter.getUserToken();
    }

    public Map<String, String> getCurrentUser() {
        return adapter.getCurrentUser();
    }

    public Map<String, String> getPayMember() {
        return adapter.getPayMember();
    }

    /**
     * The adapter's boolean goes back to the script as it is.
     */
    public boolean openUrl(String url) {
        return adapter.openUrl(url);
    }

    public boolean isVip() {
        return adapter.isVip();
    }

    public long getActivityId() {
        return adapter.getActivityId();
    }

    public String getUserInfoJson() {
        return adapter.getUserInfoJson();
    }

    public void printLog(String s) {
        adapter.printLog(s);
    }

    public Map<String, String> getTrace() {
        return adapter.getTrace();
    }
}
