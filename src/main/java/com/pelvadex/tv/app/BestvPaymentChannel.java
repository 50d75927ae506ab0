/*
 * Payment channel 26, which pays through the Bestv app-pay SDK once the SDK's auth step is done.
 * pay runs auth first if it is needed. requestPayment then asks the server for payment info for
 * the order and, on success, creates a PayTask with the server's trade number, the price in cents
 * and the product name. orderNo and payTask are shared with onPaySuccess, which reports SUCCESS to
 * the task on the UI thread, and reset clears the task. initConfig starts auth once, without
 * acting on its result.
 */
package com.pelvadex.tv.app;

import shared.core.base.model.Product;
import shared.core.base.model.response.ApiResponse;
import app.core.lib.bean.response.BestvPaymentInfoResponse;
import shared.core.base.manager.payment.PaymentManager;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;

import com.bestv.ott.auth.thirdparty.AuthenManager;
import com.bestv.ott.auth.thirdparty.AuthenResult;
import com.bestv.ott.pay.apppay.BestvAppPayManager;
import com.bestv.ott.pay.apppay.core.PayTask;
import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.util.ErrorHandler;
import com.talrizo.core.util.PriceUtil;

import java.math.BigDecimal;

public class BestvPaymentChannel extends PaymentChannel {

    /**
     * Trade number from the server's payment info. onPaySuccess passes it back to the SDK.
     */
    String orderNo = null;

    PayTask payTask;

    private void requestPayment(final BaseActivity activity, final long itemOrderId, final Product product) {

        // The limit price replaces the list price when useLimitPrice says so. Price text and name
        // are captured before the server round-trip.
        BigDecimal price = product.getPrice();
        if (useLimitPrice(product)) {
            price = product.getLimitPrice();
        }

        // Price in whole cents, rounded, e.g. 19.90 gives 1990.
        final String priceText = PriceUtil.formatInteger((int) Math.round(price.doubleValue() * 100));
        final String productName = product.getName();

        PaymentManager.getInstance().requestBestvPaymentInfo(activity, itemOrderId, new HttpExecutor.ActionListener<BestvPaymentInfoResponse>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, BestvPaymentInfoResponse content) {

                // Loading is hidden on every response, whether it succeeded or not.
                activity.hideLoading();

                if (ApiResponse.isSuccess(content)) {
                    orderNo = content.getOutTradeNo();
                    try {
                        // payTask is kept so onPaySuccess can notify it. If creating it throws, the
                        // error is printed and no payment starts.
                        payTask = BestvAppPayManager.getInstance(AppInfo.getInstance().getContext())
                                .payTask(content.getOutTradeNo(), priceText, productName, "", new BestvAppPayManager.BestvAppPayListener() {
                                    @Override
                                    public void onAppPayReady() {
                                        // When the SDK reports ready, the order's result is
                                        // queried through the inherited queryPayResult with this
                                        // itemOrderId.
                                        activity.hideLoading();
                                        queryPayResult(activity, itemOrderId);
                                    }

                                    @Override
                                    public void onAppPayStart() {
                                        // Loading stays up while the SDK pay flow starts;
                                        // onAppPayReady hides it again.
                                        activity.showLoading();
                                    }

                                    @Override
                                    public void onAppPayError(String s) {

                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    activity.showResponseError(content);
                }
            }
        });
    }

    @Override
    public void reset() {
        super.reset();
        // Cleared so a later onPaySuccess cannot notify a task from an earlier payment.
        payTask = null;
    }

    @Override
    public void onPaySuccess(final BaseActivity activity, final String tradeInfo) {
        // The base handling runs first, then the SDK is notified on the UI thread. If no task
        // exists, for example after reset or when creating the task threw, nothing is sent.
        super.onPaySuccess(activity, tradeInfo);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (payTask != null) {
                    payTask.notifyStatus("SUCCESS", orderNo, tradeInfo);
                }
            }
        });
    }

    @Override
    public void initConfig() {
        // The initialized guard means auth starts at most once per instance. The callbacks are
        // empty because pay checks auth again by itself.
        if (initialized) {
            return;
        }

        initialized = true;
        channelId = 26;

        AuthenManager.getIntance(AppInfo.getInstance().getContext()).startAuth(new AuthenManager.IAuthenCallBack() {
            @Override
            public void onAuthenSuccess(AuthenResult authenResult) {

            }

            @Override
            public void onAuthenProgress(int i) {

            }

            @Override
            public void onAuthenFailed(int i, String s) {

            }
        });
    }

    @Override
    public void pay(final BaseActivity activity, final long itemOrderId, final Product product) {
        // If auth is already done, payment is requested at once. Otherwise auth runs, and payment
        // is requested only if isAuthoDone reports true inside the success callback. Both failure
        // paths show the same toast and request nothing.
        if (BestvAppPayManager.isAuthoDone(AppInfo.getInstance().getContext())) {
            requestPayment(activity, itemOrderId, product);
        } else {
            AuthenManager.getIntance(AppInfo.getInstance().getContext()).startAuth(new AuthenManager.IAuthenCallBack() {
                @Override
                public void onAuthenSuccess(AuthenResult authenResult) {
                    if (BestvAppPayManager.isAuthoDone(AppInfo.getInstance().getContext())) {
                        requestPayment(activity, itemOrderId, product);
                    } else {
                        ErrorHandler.showToast(activity, "支付接入初始化失败");
                    }
                }

                @Override
                public void onAuthenProgress(int i) {

                }

                @Override
                public void onAuthenFailed(int i, String s) {
                    ErrorHandler.showToast(activity, "支付接入初始化失败");
                }
            });
        }
    }
}
