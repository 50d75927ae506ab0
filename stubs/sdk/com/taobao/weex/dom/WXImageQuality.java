package com.taobao.weex.dom;

/**
 * Stand-in for the Weex SDK's image quality type (com.taobao.weex.dom), which no registry serves.
 * The app only passes it along.
 */
public class WXImageQuality {
}
