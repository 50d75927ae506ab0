/*
 * First step of a LeIntermodalSdk payment: LetvPaymentChannel.pay passes this callback to the
 * login SDK. A successful login requests order info with a LetvOrderCallback, which reads the
 * activity, order id, product and channel back from this object's fields. A failed login hides
 * loading and shows the channel's text for the error code.
 */
package com.pelvadex.tv.app;

import shared.core.base.model.Product;
import shared.core.base.manager.payment.PaymentManager;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.util.ErrorHandler;
import com.letv.tvos.intermodal.login.listener.LeLoginCallback;
import com.letv.tvos.intermodal.login.model.UserInfo;

class LetvLoginCallback implements LeLoginCallback{

    final LetvPaymentChannel channel;
    final BaseActivity activity;
    final long deviceOrderId;
    final Product product;

    LetvLoginCallback(LetvPaymentChannel letvPaymentChannel, BaseActivity baseActivity, long deviceOrderId, Product product) {
        this.channel = letvPaymentChannel;
        this.activity = baseActivity;
        this.deviceOrderId = deviceOrderId;
        this.product = product;
    }

    @Override
    public void onLeLoginSuccess(UserInfo userInfo) {
        PaymentManager.getInstance().requestLeTvPaymentInfo(activity, deviceOrderId, new LetvOrderCallback(this));
    }

    @Override
    public void onLeLoginFailure(int errorCode, String msg) {
        activity.hideLoading();
        ErrorHandler.showToast(activity, channel.getErrorMessage(errorCode));
    }
}
