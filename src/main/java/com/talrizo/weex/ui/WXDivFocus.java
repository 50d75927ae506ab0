package com.talrizo.weex.ui;

import android.widget.FrameLayout;

import com.taobao.weex.ui.flat.WidgetContainer;

/**
 * The Weex component "divFocus": a container view that takes the TV focus attributes of
 * FocusPropsSetter.
 */
public class WXDivFocus extends WidgetContainer<FrameLayout> implements FocusPropsSetter {

    public WXDivFocus(FrameLayout hostView) {
        super(hostView);
    }
}
