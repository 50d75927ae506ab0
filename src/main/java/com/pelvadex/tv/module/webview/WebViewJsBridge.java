/*
 * Bridge passed to WebViewUtil.setupWebView by both web screens; its pop-to-root, pop-all, action
 * and title callbacks are overridden to do nothing.
 */
package com.pelvadex.tv.module.webview;

import android.webkit.WebView;

import com.talrizo.core.app.UiContext;
import com.talrizo.core.util.WebViewUtil;

public class WebViewJsBridge extends WebViewUtil.JSBridge {

    public WebViewJsBridge(UiContext activity, WebView webView) {
        super(activity, webView);
    }

    @Override
    public void popToRoot() {

    }

    @Override
    public void popAllWebView() {

    }

    @Override
    public void handleAction(String action) {
    }

    @Override
    public void setTitle(String title) {
    }

}
