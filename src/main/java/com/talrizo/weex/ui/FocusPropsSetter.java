package com.talrizo.weex.ui;

import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;

/**
 * Weex focus property setters. Each gets the raw attribute string, so values such as 1, yes or the
 * property name reach the implementation unparsed. A component implementing it gets them applied
 * to its host view through FocusHelper.
 */
public interface FocusPropsSetter {
    // focusable="true/false" 
    @WXComponentProp(name = "focusable")
    public default void setFocusable(String value) {
        FocusHelper.setFocusable((WXComponent) this, value);
    }

    // autoFocus="true/false"
    @WXComponentProp(name = "autoFocus")
    public default void setAutoFocus(String value) {
        FocusHelper.applyAutoFocus((WXComponent) this, value);
    }


    // duplicateParentState="true/false"
    @WXComponentProp(name = "duplicateParentState")
    public default void setDuplicateParentState(String value) {
        FocusHelper.setDuplicateParentState((WXComponent) this, value);
    }


    // nextFocusUp="textViewId"
    @WXComponentProp(name = "nextFocusUp")
    public default void setNextFocusUp(String value) {
        FocusHelper.setNextFocusUpId((WXComponent) this, value);
    }


    // nextFocusDown="textViewId"
    @WXComponentProp(name = "nextFocusDown")
    public default void setNextFocusDown(String value) {
        FocusHelper.setNextFocusDownId((WXComponent) this, value);
    }


    // nextFocusLeft="textViewId"
    @WXComponentProp(name = "nextFocusLeft")
    public default void setNextFocusLeft(String value) {
        FocusHelper.setNextFocusLeftId((WXComponent) this, value);
    }


    // nextFocusRight="textViewId"
    @WXComponentProp(name = "nextFocusRight")
    public default void setNextFocusRight(String value) {
        FocusHelper.setNextFocusRightId((WXComponent) this, value);
    }

}
