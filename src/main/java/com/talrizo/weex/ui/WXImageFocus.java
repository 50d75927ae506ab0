package com.talrizo.weex.ui;

import android.widget.ImageView;

import com.taobao.weex.ui.component.WXComponent;

/**
 * The Weex component "imageFocus": an image view that takes the TV focus attributes of
 * FocusPropsSetter.
 */
public class WXImageFocus extends WXComponent<ImageView> implements FocusPropsSetter {

    public WXImageFocus(ImageView hostView) {
        super(hostView);
    }
}
