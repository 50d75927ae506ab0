package com.taobao.weex.ui.component;

import android.view.View;

/**
 * Stand-in for the Weex SDK's component base (com.taobao.weex.ui.component), which no registry
 * serves: a component wraps the host view it is given.
 */
public class WXComponent<T extends View> {

    private final T hostView;

    public WXComponent(T hostView) {
        this.hostView = hostView;
    }

    public T getHostView() {
        return hostView;
    }
}
