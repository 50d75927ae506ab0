package com.taobao.weex.ui.flat;

import android.view.ViewGroup;

import com.taobao.weex.ui.component.WXComponent;

/**
 * Stand-in for the Weex SDK's container component base (com.taobao.weex.ui.flat), which no registry
 * serves: a component whose host view holds other views.
 */
public class WidgetContainer<T extends ViewGroup> extends WXComponent<T> {

    public WidgetContainer(T hostView) {
        super(hostView);
    }
}
