/*
 * Embeds a WebView and sends each link the page opens to AppUrlHandler. A link the handler rejects
 * that carries a pay id refreshes the product list and then starts payment for the VIP product
 * with that id, or opens login if no one is logged in. The intercepted URL is kept, and the first
 * login notification replays it once, since the listener removes itself. Whether JavaScript may
 * open windows comes from the bundle and defaults to true.
 */
package com.pelvadex.tv.module.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import shared.core.base.model.Product;
import app.core.common.model.response.ProductsResponse;
import app.config.AppConfig;
import app.core.common.manager.product.ProductManager;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;
import app.core.base.util.ThreadUtils;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.UiContext;
import com.talrizo.core.app.UiEvent;
import com.talrizo.core.util.WebViewUtil;
import com.pelvadex.tv.app.ActivityNavigator;
import com.pelvadex.tv.app.AppUrlHandler;
import com.pelvadex.tv.app.BaseActivityTV;
import com.pelvadex.tv.app.BaseFragmentTV;
import com.pelvadex.tv.app.PaymentChannelManager;

import java.util.List;

public class WebViewFragment extends BaseFragmentTV implements NotificationCenter.OnEventListener {

    protected int getLayoutResId() {
        return LayoutIds.activity_webview;
    }

    private WebView webView;

    private String webUrl;
    /**
     * Last link the page tried to open; it is replayed after a login.
     */
    private String pendingUrl;

    @Override
    public void onNotification(String notification, Object param) {
        if ("NOTIFICATION_LOGIN".equals(notification)) {
            // Removing the listener here means only the first login replays the URL; onDestroy
            // removes it again in case no login came.
            NotificationCenter.getInstance().removeListener(this);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    openUrl(pendingUrl);
                }
            });

        }
    }

    /**
     * Uses the cached VIP TV products; an empty or null list does nothing. Only the first product
     * whose id matches is acted on, because of the break, and no match does nothing. A logged-out
     * user is sent to login, while a logged-in one starts payment on the UI thread.
     */
    private void openVipProduct(long vipId) {
        List<Product> vips = ProductManager.getInstance().getCachedVipTVProducts();
        if (vips == null || vips.size() <= 0) {
            // 没数据
        } else {

            for (final Product vip : vips) {
                if (vip.getId() ==vipId) {
                    if (!AppConfig.getInstance().isLoggedIn()) {
                        prepareForLeave();
                        ActivityNavigator.openLogin(this);
                    } else {
                        prepareForLeave();
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The payment type is the product id narrowed to int.
                                final Integer type = (int) vip.getId();

                                getHostActivity().setFromType(1);

                                PaymentChannelManager.getInstance().getPaymentChannel().launchPayment((BaseActivity) WebViewFragment.this.getActivity(),type, vip);
                            }
                        });
                    }
                    break;
                }
            }
        }
    }


    /**
     * Refreshes the products first, then looks up the id whether or not the query succeeded.
     */
    private void queryProductsThenOpen(final long vipId) {
        queryProducts(new HttpExecutor.ActionListener<ProductsResponse>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, ProductsResponse content) {
                openVipProduct(vipId);
            }
        });
    }

    private void openUrl(String url) {

        // Only links that AppUrlHandler rejects are checked for a pay id.
        if (!AppUrlHandler.handleUrl((BaseActivityTV) getActivity(), url, null)) {
            // 不是当前app路由地址，

            String payId = AppUrlHandler.getPayId(url);
            if (!TextUtils.isEmpty(payId)) {
                // A pay id that is not a number makes parseLong throw NumberFormatException.
                long vipId = Long.parseLong(payId);
                queryProductsThenOpen(vipId);
            }
        }
    }

    @Override
    protected void reloadUi(UiEvent uiEvent) {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        this.webView = (WebView) (findView(ViewIds.webview));

        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_LOGIN");

        WebViewUtil.setupWebView(this, webView, new WebViewJsBridge(this, webView), new WebViewUtil.UrlHandler() {
            @Override
            public boolean shouldOverrideUrl(UiContext activity, String url) {

                // Saved before openUrl, so that if the link sends the user to login, the
                // notification handler can replay it.
                WebViewFragment.this.pendingUrl = url;

                openUrl(url);

                return true;
            }
        }, new WebViewUtil.SettingsConfigurer() {
            @Override
            public void configure(WebView webView) {
                // 处理openwindow
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(savedInstanceState.getBoolean("KEY_B_JS_CAN_OPEN_WINDOW", true));
            }
        }).setCustomViewHolder(new WebViewUtil.CustomViewHolder() {

            @Override
            public void onShowCustomView() {

            }

            @Override
            public ViewGroup getCustomViewContainer() {
                return (ViewGroup) findView(ViewIds.customContentView);
            }

            @Override
            public void onHideCustomView() {

            }
        });


        webUrl = savedInstanceState.getString("web_url");
        // Without a URL the WebView is still set up but loads nothing.
        if (TextUtils.isEmpty(webUrl)) {
            return;
        }

        webView.loadUrl(webUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses and resumes the web view along with the fragment.
        WebViewUtil.pauseWebView(webView);
    }

    @Override
    public void onResume() {
        super.onResume();
        WebViewUtil.resumeWebView(webView);
    }

}
