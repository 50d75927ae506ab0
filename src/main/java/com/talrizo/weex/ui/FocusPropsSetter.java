package com.talrizo.weex.ui;

import com.taobao.weex.ui.component.WXComponentProp;

/**
 * Weex focus property setters. Each gets the raw attribute string, so values such as 1, yes or the
 * property name reach the implementation unparsed.
 */
public interface FocusPropsSetter {
    // focusable="true/false" 
    @WXComponentProp(name = "focusable")
    public void setFocusable(String value);

    // autoFocus="true/false"
    @WXComponentProp(name = "autoFocus")
    public void setAutoFocus(String value);


    // duplicateParentState="true/false"
    @WXComponentProp(name = "duplicateParentState")
    public void setDuplicateParentState(String value);


    // nextFocusUp="textViewId"
    @WXComponentProp(name = "nextFocusUp")
    public void setNextFocusUp(String value);


    // nextFocusDown="textViewId"
    @WXComponentProp(name = "nextFocusDown")
    public void setNextFocusDown(String value);


    // nextFocusLeft="textViewId"
    @WXComponentProp(name = "nextFocusLeft")
    public void setNextFocusLeft(String value);


    // nextFocusRight="textViewId"
    @WXComponentProp(name = "nextFocusRight")
    public void setNextFocusRight(String value);

}
