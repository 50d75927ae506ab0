/*
 * Configures a WebView for the app's pages: setupWebView turns on JavaScript and DOM storage,
 * exposes a JSBridge to page scripts, sends link loads to a UrlHandler, lets a SettingsConfigurer
 * adjust the settings last, and installs and returns a CustomViewClient. The caller gives that
 * client a CustomViewHolder, so that full-screen views a page asks for are placed in the holder's
 * container and removed when the page lets them go. pauseWebView and resumeWebView pass on
 * lifecycle calls and ignore null.
 */
package com.talrizo.core.util;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrizo.core.app.UiContext;

/**
 * Sets up the app's web views: JavaScript and storage on, the page's JS bridge, the screen's own
 * handling of links, and full-screen (custom) views such as web video.
 */
public class WebViewUtil {

    /** The object a page reaches as window.JSBridge. */
    public abstract static class JSBridge {
        /**
         * Subclasses use these to reach the screen and the web view the bridge was registered on.
         */
        protected final UiContext ui;
        protected final WebView webView;

        public JSBridge(UiContext ui, WebView webView) {
            this.ui = ui;
            this.webView = webView;
        }

        public abstract void popToRoot();

        public abstract void popAllWebView();

        public abstract void handleAction(String action);

        public abstract void setTitle(String title);
    }

    public interface UrlHandler {
        /** True when the screen handled the link and the web view must not load it. */
        boolean shouldOverrideUrl(UiContext ui, String url);
    }

    public interface SettingsConfigurer {
        void configure(WebView webView);
    }

    public interface CustomViewHolder {
        void onShowCustomView();

        ViewGroup getCustomViewContainer();

        void onHideCustomView();
    }

    /** Shows a page's full-screen view in the holder's container while the page asks for it. */
    public static class CustomViewClient extends WebChromeClient {
        private CustomViewHolder holder;
        private View customView;
        private CustomViewCallback callback;

        public void setCustomViewHolder(CustomViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Without a holder or a container, the request is turned down at once by reporting the
            // view as hidden through the callback.
            if (holder == null || holder.getCustomViewContainer() == null) {
                callback.onCustomViewHidden();
                return;
            }
            // The view and the callback are kept so that onHideCustomView can remove this same
            // view and tell the page it is gone.
            customView = view;
            this.callback = callback;
            holder.getCustomViewContainer().addView(view);
            holder.onShowCustomView();
        }

        @Override
        public void onHideCustomView() {
            // With nothing shown there is nothing to undo, so a hide without an accepted show is
            // ignored.
            if (customView == null) {
                return;
            }
            // The field is cleared before the callback runs, so a hide call coming back during
            // onCustomViewHidden returns early; the holder restores its own layout last.
            holder.getCustomViewContainer().removeView(customView);
            customView = null;
            callback.onCustomViewHidden();
            holder.onHideCustomView();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public static CustomViewClient setupWebView(final UiContext ui, WebView webView, JSBridge bridge,
                                                final UrlHandler urlHandler, SettingsConfigurer configurer) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (bridge != null) {
            // Page scripts reach the bridge under the name JSBridge.
            webView.addJavascriptInterface(bridge, "JSBridge");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With no handler, every link loads in the web view; otherwise the handler
                // decides.
                return urlHandler != null && urlHandler.shouldOverrideUrl(ui, url);
            }
        });
        // The configurer runs after the defaults above, so it can change or undo them.
        if (configurer != null) {
            configurer.configure(webView);
        }
        // Each call makes a new client whose holder stays unset until setCustomViewHolder, so
        // full-screen requests before then are turned down.
        CustomViewClient client = new CustomViewClient();
        webView.setWebChromeClient(client);
        return client;
    }

    public static void pauseWebView(WebView webView) {
        if (webView != null) {
            webView.onPause();
        }
    }

    public static void resumeWebView(WebView webView) {
        if (webView != null) {
            webView.onResume();
        }
    }
}
