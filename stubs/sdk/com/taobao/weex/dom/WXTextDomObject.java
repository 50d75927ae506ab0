package com.taobao.weex.dom;

/**
 * Stand-in for the Weex SDK's text layout node (com.taobao.weex.dom), which no registry serves.
 * The app only registers the class.
 */
public class WXTextDomObject {
}
