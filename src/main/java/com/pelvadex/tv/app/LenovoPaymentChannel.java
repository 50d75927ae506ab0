/*
 * Payment channel that pays through the LenovoPayment singleton. pay posts LenovoPayment.init to
 * the UI thread, then requests order info. On a successful reply it records the order in the
 * activity's PayOrder, registers a pay callback and posts the SDK payment to the UI thread. The
 * callback unregisters itself on either outcome, and reset unregisters it as well.
 */
package com.pelvadex.tv.app;

import shared.core.base.model.Product;
import shared.core.base.model.response.ApiResponse;
import base.common.core.bean.response.LenovoPayOrder;
import shared.core.base.manager.payment.PaymentManager;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.data.PayOrder;
import com.talrizo.core.util.PriceUtil;
import com.lenovo.stv.payment.lepay.LenovoPayment;
import com.pelvadex.tv.common.R;

import java.math.BigDecimal;

public class LenovoPaymentChannel extends PaymentChannel {

    @Override
    public void reset() {
        super.reset();
        // Unregistering here drops any pay callback left from a payment that never reported back.
        LenovoPayment.getInstance().unRegisterPayCallBack();
    }

    @Override
    public void initConfig() {
        this.initialized = true;
        this.channelId = 25;
    }

    @Override
    public void pay(final BaseActivity activity, final long deviceOrderId, final Product product) {
        // init is queued on the UI thread before the order request starts, so it sits ahead of the
        // pay runnable that the reply posts later.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LenovoPayment.getInstance().init(activity);
            }
        });
        PaymentManager.getInstance().requestLenovoPaymentInfo(activity, deviceOrderId, new HttpExecutor.ActionListener<LenovoPayOrder>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, final LenovoPayOrder order) {
                activity.hideLoading();
                if (ApiResponse.isSuccess(order)) {
                    // The price is chosen inside the reply, using the limit price when
                    // useLimitPrice allows it. The same value is formatted for the SDK and stored
                    // as the PayOrder's pay money.
                    BigDecimal productPrice = product.getPrice();
                    if (useLimitPrice(product)) {
                        productPrice = product.getLimitPrice();
                    }
                    final String price = PriceUtil.formatPrice(productPrice);
                    final String productId = "" + product.getId();
                    final String productName = product.getName();
                    final String appName = activity.getString(R.string.yoga_fit_name);
                    // Only a BaseActivityTV records the order in its PayOrder; other activities
                    // skip this.
                    if (activity instanceof BaseActivityTV) {
                        PayOrder payInfo = ((BaseActivityTV) activity).getPayOrder();
                        payInfo.setDeviceOrderId(deviceOrderId);
                        payInfo.setTransactionNo(order.getOutTradeNo());
                        payInfo.setPayMoney(productPrice);
                    }
                    // The callback is registered before pay is posted, so a result from the SDK
                    // has a callback to reach.
                    LenovoPayment.getInstance().registerPayCallBack(new LenovoPayment.PayCallBack() {
                        @Override
                        public void onPayFail(int errorCode, String msg) {
                            LenovoPayment.getInstance().unRegisterPayCallBack();
                        }

                        @Override
                        public void onPaySuccess(String msg) {
                            LenovoPayment.getInstance().unRegisterPayCallBack();

                            // Success posts NOTIFICATION_USER_VIP_UPDATE with no payload. A
                            // failure only unregisters the callback and shows no message.
                            NotificationCenter.getInstance().postNotification("NOTIFICATION_USER_VIP_UPDATE", null);
                        }
                    });
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The description passed is the app name and the product name joined
                            // with no separator.
                            LenovoPayment.getInstance().pay(order.getOutTradeNo(), productName, price, appName + productName, order.getNotifyUrl(), order.getAppId());
                        }
                    });
                } else {
                    activity.showResponseError(order);
                }
            }
        });
    }

}
