package com.taobao.weex.common;

/**
 * Stand-in for the Weex SDK's image strategy type (com.taobao.weex.common), which no registry
 * serves. The app only passes it along.
 */
public class WXImageStrategy {
}
