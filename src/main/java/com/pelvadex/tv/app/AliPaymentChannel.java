/*
 * Runs a membership purchase through AppPaySDK: pay fetches a trade number and notify URL from the
 * app server, then createOrder2 converts the price to cents and hands the order to the SDK. The
 * SDK answers through OrderCallback, whose methods each post a task to the UI thread. These tasks
 * hide the loading view, show errors, report the outcome through MemberPayHelper or call
 * onPaySuccess. initConfig sets up the SDK and the channelId that those reports use.
 */
package com.pelvadex.tv.app;

import android.app.Application;

import shared.core.base.model.Product;
import shared.core.base.model.response.ApiResponse;
import base.core.app.bean.response.PaymentInfoResponse;
import shared.core.base.manager.payment.PaymentManager;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;
import app.core.base.util.ThreadUtils;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.util.ErrorHandler;
import com.pelvadex.tv.module.billing.pay.MemberPayHelper;
import com.yunos.tv.apppaysdk.business.AppPaySDK;
import com.yunos.tv.apppaysdk.business.bean.BusinessError;
import com.yunos.tv.apppaysdk.business.bean.OrderPayStatus;
import com.yunos.tv.apppaysdk.business.listener.CreateOrderCallBack;
import com.yunos.tv.apppaysdk.business.parameters.CreateOrderParams;

import java.math.BigDecimal;

public class AliPaymentChannel extends PaymentChannel {

    private void createOrder2(BaseActivity baseActivity, long memberProductId, Product memberProduct, String outNumber, String notifyUrl, BigDecimal priceToPay) {
        // Amounts go to the SDK as whole cents, so 12.50 becomes 1250; rounding rather than a
        // plain cast keeps a cent that double math can lose, since 0.29 * 100 comes out just under
        // 29.
        int _fee = (int) Math.round(priceToPay.doubleValue() * 100d);

        CreateOrderParams order = new CreateOrderParams();
        order.setCallbackUrl(notifyUrl);
        order.setOrderNo(outNumber);

        order.setPrice(_fee + "");
        order.setProductName(memberProduct.getName());
        // The SDK gets the id from the Product object, while memberProductId is kept only
        // for reporting the result.
        order.setProductId(memberProduct.getId() + "");

        // Each order gets its own callback, so its tasks act on this activity and report against
        // this member product id.
        AppPaySDK.getInstance().createOrder(order, new OrderCallback(this, baseActivity, memberProductId));

    }

    private void initSdk() {
        // Once the flag is set, later calls skip AppPaySDK.init.
        if (initialized) {
            return;
        }
        initialized = true;
        // AppPaySDK.init takes an Application, so the app context is cast to one.
        AppPaySDK.init((Application) AppInfo.getInstance().getContext(), "YOUR_APP_KEY", "YOUR_APP_SECRET");
    }

    @Override
    public void prepare() {
        super.prepare();
    }

    @Override
    public void initConfig() {
        initSdk();
        // channelId is sent with every MemberPayHelper report made by this channel's callbacks.
        channelId = 4;
    }

    @Override
    public void pay(final BaseActivity activity, final long memberProductId, final Product memberProduct) {
        PaymentManager.getInstance().requestAlipayTvPaymentInfo(activity, false, memberProductId, new HttpExecutor.ActionListener<PaymentInfoResponse>() {
            @Override
            public void actionFinished(BaseRequest baseRequest, HttpResponse httpResponse, PaymentInfoResponse userLoginResponse) {
                // Loading is hidden as soon as the server answers, on success and error alike,
                // before the SDK order is made.
                activity.hideLoading();
                if (ApiResponse.isSuccess(userLoginResponse)) {

                    BigDecimal priceToPay = memberProduct.getPrice();
                    // The limit price replaces the regular price only when useLimitPrice
                    // accepts it.
                    if (useLimitPrice(memberProduct)) {
                        priceToPay = memberProduct.getLimitPrice();
                    }

                    // The server's trade number becomes the SDK order number, and its notify URL
                    // becomes the order's callback URL.
                    String out_trade_no = userLoginResponse.getOutTradeNo();
                    String notifyUrl = userLoginResponse.getNotifyUrl();

                    createOrder2(activity, memberProductId, memberProduct, out_trade_no, notifyUrl, priceToPay);

                } else {
                    activity.showResponseError(userLoginResponse);
                }
            }
        });
    }

    class OrderCallback implements CreateOrderCallBack {
        private AliPaymentChannel channel;
        private BaseActivity activity;
        private long memberProductId;

        OrderCallback(AliPaymentChannel channel, BaseActivity activity, long memberProductId) {
            this.channel = channel;
            this.activity = activity;
            this.memberProductId = memberProductId;
        }

        /**
         * The payment outcome arrives through orderPayStatus, so a created order needs no action
         * here.
         */
        @Override
        public void createOrderSuccess(String outNo) {
            // do nothing
        }

        @Override
        public void createOrderFailed(BusinessError error) {
            // Callbacks only post tasks, so hideLoading, dialogs and reports run on the UI thread
            // whatever thread the SDK calls from.
            ThreadUtils.runOnUiThread(new CreateOrderFailedTask(this, error));
        }

        @Override
        public void orderPayStatus(OrderPayStatus status) {
            ThreadUtils.runOnUiThread(new OrderStatusTask(this, status));
        }

        @Override
        public void requestFailure(String msg, Exception e) {
            ThreadUtils.runOnUiThread(new RequestFailedTask(this, msg));
        }

        /**
         * A request failure shows its message but, unlike the other failures, sends no report.
         */
        class RequestFailedTask implements Runnable {
            private OrderCallback callback;
            private String m;

            RequestFailedTask(OrderCallback callback, String m) {
                this.callback = callback;
                this.m = m;
            }

            @Override
            public void run() {
                this.callback.activity.hideLoading();
                ErrorHandler.showError(this.callback.activity, m);
            }
        }

        class CreateOrderFailedTask implements Runnable {
            private OrderCallback callback;
            private BusinessError error;

            CreateOrderFailedTask(OrderCallback callback, BusinessError error) {
                this.callback = callback;
                this.error = error;
            }

            @Override
            public void run() {
                this.callback.activity.hideLoading();
                // Code and message are joined with no separator: code 500 with message timeout
                // shows as 500timeout.
                ErrorHandler.showError(this.callback.activity, error.errorCode + error.errorMsg);
                // Reported with status 3, the same value PAY_FAILED uses.
                MemberPayHelper.reportPayResult(this.callback.activity, this.callback.memberProductId, this.callback.channel.channelId, error.errorCode + "", error.errorMsg, 3);
            }


        }

        class OrderStatusTask implements Runnable {
            private OrderCallback callback;
            private OrderPayStatus status;

            OrderStatusTask(OrderCallback callback, OrderPayStatus status) {
                this.callback = callback;
                this.status = status;
            }

            @Override
            public void run() {
                this.callback.activity.hideLoading();
                // Any other status only hides the loading view.
                switch (status) {
                    case PAY_FAILED:
                        ErrorHandler.showError(this.callback.activity, "支付失败");
                        MemberPayHelper.reportPayResult(this.callback.activity, this.callback.memberProductId, this.callback.channel.channelId, "", "", 3);
                        break;
                    case PAY_CANCEL:
                        // A cancel is reported with status 1 and its own message, but shows no
                        // dialog.
                        MemberPayHelper.reportPayResult(this.callback.activity, this.callback.memberProductId, this.callback.channel.channelId, "", "用户放弃支付", 1);
                        break;
                    case PAID:
                        // A paid order goes to onPaySuccess with null and is not reported here.
                        this.callback.channel.onPaySuccess(this.callback.activity, null);
                        break;
                    default:
                        break;
                }
            }
        }

    }
}
