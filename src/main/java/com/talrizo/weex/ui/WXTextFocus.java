package com.talrizo.weex.ui;

import android.widget.TextView;

import com.taobao.weex.ui.component.WXComponent;

/**
 * The Weex component "textFocus": a text view that takes the TV focus attributes of
 * FocusPropsSetter.
 */
public class WXTextFocus extends WXComponent<TextView> implements FocusPropsSetter {

    public WXTextFocus(TextView hostView) {
        super(hostView);
    }
}
