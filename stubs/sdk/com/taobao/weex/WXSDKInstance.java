package com.taobao.weex;

import android.content.Context;
import android.widget.FrameLayout;

import com.taobao.weex.common.WXRenderStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Weex SDK's page instance (com.taobao.weex), a renderer that no registry serves
 * and that runs no JavaScript here. A render loads no page: it hands the registered listener an
 * empty root view and reports the render as done, at the size last set. Nothing is rendered once
 * the instance is destroyed.
 */
public class WXSDKInstance {

    /** The global events fired at the page, in order. No page script runs here to receive them. */
    public final List<String> firedGlobalEvents = new ArrayList<String>();

    private final Context context;
    private IWXRenderListener listener;
    private int width;
    private int height;
    private boolean destroyed;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        this.listener = listener;
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData, WXRenderStrategy strategy) {
        if (destroyed || listener == null) {
            return;
        }
        listener.onViewCreated(this, new FrameLayout(context));
        listener.onRenderSuccess(this, width, height);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        firedGlobalEvents.add(eventName);
    }

    public void onActivityPause() {
    }

    public void onActivityResume() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
        destroy();
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
