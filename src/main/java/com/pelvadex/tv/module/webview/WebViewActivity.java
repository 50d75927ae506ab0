/*
 * Hosts a WebView whose URL comes from the bundle's "web_url", or else from the "url" query
 * parameter of the intent's data. If that data has scheme "yoga" and host "com.pelvadex.tv", the
 * payment channel is told, the server is asked for the current activity, and the cached activity
 * URL is loaded instead. Every navigation inside the page goes to AppUrlHandler instead of the
 * WebView. Web view timers follow the activity's pause and resume, and each resume also checks VIP
 * status.
 */
package com.pelvadex.tv.module.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.core.base.bean.response.ActivityResponse;
import shared.core.base.model.response.ApiResponse;
import app.core.common.manager.activity.ActivityManager;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;
import app.core.base.util.ThreadUtils;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import com.talrizo.core.app.UiContext;
import com.talrizo.core.app.UiEvent;
import com.talrizo.core.util.WebViewUtil;
import com.pelvadex.tv.app.AppUrlHandler;
import com.pelvadex.tv.app.BaseActivityTV;
import com.pelvadex.tv.app.PaymentChannelManager;

/**
 * 活动页面
 */
public class WebViewActivity extends BaseActivityTV {

    private WebView webView;

    private String webUrl;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(getLayoutResId());

        webView = (WebView) findViewById(ViewIds.webview);

        // The handler always returns true, so the WebView never follows a link by itself.
        WebViewUtil.setupWebView(this, webView, new WebViewJsBridge(this, webView), new WebViewUtil.UrlHandler() {
            @Override
            public boolean shouldOverrideUrl(UiContext activity, String url) {
                WebViewActivity.this.prepareForNavigation();

                AppUrlHandler.handleUrl(WebViewActivity.this, url, null);

                return true;
            }
        }, null).setCustomViewHolder(new WebViewUtil.CustomViewHolder() {

            @Override
            public void onShowCustomView() {

            }

            @Override
            public ViewGroup getCustomViewContainer() {
                // Fullscreen web content is put into customContentView.
                return (ViewGroup) findViewById(ViewIds.customContentView);
            }

            @Override
            public void onHideCustomView() {

            }
        });

        boolean closeIndicator = savedInstanceState.getBoolean("close_indicator", false);
        (findViewById(ViewIds.close_indicator)).setVisibility(closeIndicator ? View.VISIBLE : View.GONE);

        boolean fromYogaUri = false;


        // A bundle URL wins; the intent data is read only when it is empty.
        webUrl = savedInstanceState.getString("web_url");
        if (TextUtils.isEmpty(webUrl)) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                webUrl = uri.getQueryParameter("url");
            }
            // This check does not depend on whether the "url" parameter was present.
            if (uri != null && "yoga".equals(uri.getScheme()) && "com.pelvadex.tv".equals(uri.getHost())) {
                fromYogaUri = true;
                PaymentChannelManager.getInstance().getPaymentChannel().onOpenFromUri();
            }
        }

        // On the yoga path, any URL from the intent is replaced by the server's activity URL once
        // the query succeeds.
        if (fromYogaUri) {
            showLoading();
            boolean yuemeOrAmazonChannel = PaymentChannelManager.getInstance().isYuemeOrAmazonChannel();


            ActivityManager.getInstance().queryActivity(this, yuemeOrAmazonChannel, new HttpExecutor.ActionListener<ActivityResponse>() {
                @Override
                public void actionFinished(BaseRequest request, HttpResponse response, ActivityResponse content) {

                    hideLoading();
                    if (ApiResponse.isSuccess(content)) {

                        // WebView calls must run on the UI thread, so loading is posted there from
                        // the callback.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webUrl = ActivityManager.getInstance().getCachedActivity().getActivityUrl();

                                webView.loadUrl(webUrl);
                            }
                        });
                    } else {
                        // On failure, an error is shown and the page stays blank.
                        showNetworkError(content);
                    }

                }
            });

        } else {
            // No URL and not the yoga path: there is nothing to show, so the activity closes.
            if (TextUtils.isEmpty(webUrl)) {
                finish();
                return;
            } else {
                webView.loadUrl(webUrl);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PaymentChannelManager.getInstance().isLeshiChannel();
    }

    @Override
    protected void reloadUi(UiEvent uiEvent) {

    }


    @Override
    protected void onDestroy() {
        unbindDrawables(findViewById(ViewIds.rootView));
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
        WebViewUtil.pauseWebView(webView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // checkVipStatus runs on every resume, including a return from payment or login screens.
        WebViewUtil.resumeWebView(webView);
        checkVipStatus();
    }


    /**
     * Used by initContent; subclasses can return another layout.
     */
    protected int getLayoutResId() {
        return LayoutIds.activity_webview;
    }


}
