package com.taobao.weex.common;

/**
 * Stand-in for the Weex SDK's render strategies (com.taobao.weex.common), which no registry serves:
 * the one the app uses.
 */
public enum WXRenderStrategy {
    APPEND_ASYNC
}
