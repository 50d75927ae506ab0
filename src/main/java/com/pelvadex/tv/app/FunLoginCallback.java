/*
 * Receives the result of the SDK login that FunPaymentChannel.pay starts, and carries the channel,
 * activity, order id and product onward. On success it asks the server for payment info for the
 * order. It passes itself and the logged-in user name to a PaymentInfoCallback, which reads these
 * fields to build the SDK order.
 */
package com.pelvadex.tv.app;

import shared.core.base.manager.payment.PaymentManager;
import shared.core.base.model.Product;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.util.ErrorHandler;
import com.obrilor.sdk.api.GameAccount;
import com.obrilor.sdk.api.callback.IFunLoginCallback;

class FunLoginCallback implements IFunLoginCallback {

    /**
     * Package-visible so PaymentInfoCallback, PayOrderRunnable and PayOrderListener can reach the
     * channel, activity and product through this object.
     */
    final FunPaymentChannel channel;
    final BaseActivity activity;
    final long orderId;
    final Product product;

    FunLoginCallback(FunPaymentChannel channel, BaseActivity activity, long orderId, Product product) {
        this.channel = channel;
        this.activity = activity;
        this.orderId = orderId;
        this.product = product;
    }

    @Override
    public void onLoginSuccess(GameAccount gameAccount) {
        // Shown again because loading may have been hidden before the login options appeared.
        // Cancel and failure hide it, and failure shows the SDK's message.
        activity.showLoading();
        final String funUserName = gameAccount.getFunUserName();
        PaymentManager.getInstance().requestFunTvPaymentInfo(activity, orderId, new PaymentInfoCallback(this, funUserName));
    }

    @Override
    public void onLoginCancel(int id) {
        activity.hideLoading();
    }

    @Override
    public void onLoginFailed(int id, String s) {
        activity.hideLoading();
        ErrorHandler.showError(activity, s);
    }

}
