/*
 * Second step of a LeIntermodalSdk payment: handles the order-info reply requested after login. It
 * hides loading first. On success it takes the limit price when the channel's useLimitPrice allows
 * it, or the list price otherwise, and calls startLePay with the returned trade number. On failure
 * it shows the response error.
 */
package com.pelvadex.tv.app;

import shared.core.base.model.response.ApiResponse;
import base.common.core.bean.response.LetvPayOrder;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;

import java.math.BigDecimal;

class LetvOrderCallback implements HttpExecutor.ActionListener<LetvPayOrder>{
    /**
     * All payment inputs are read through this login callback rather than copied into this object.
     */
    final LetvLoginCallback loginCallback;

    LetvOrderCallback(LetvLoginCallback letvLoginCallback) {
        this.loginCallback = letvLoginCallback;
    }

    @Override
    public void actionFinished(BaseRequest request, HttpResponse response, LetvPayOrder letvPayOrder) {
        loginCallback.activity.hideLoading();
        if (ApiResponse.isSuccess(letvPayOrder)) {
            BigDecimal productPrice = loginCallback.product.getPrice();
            if (loginCallback.channel.useLimitPrice(loginCallback.product)) {
                productPrice = loginCallback.product.getLimitPrice();
            }
            loginCallback.channel.startLePay(loginCallback.activity, loginCallback.deviceOrderId, loginCallback.product, letvPayOrder.getOutTradeNo(), productPrice);
        } else {
            loginCallback.activity.showResponseError(letvPayOrder);
        }
    }
}
