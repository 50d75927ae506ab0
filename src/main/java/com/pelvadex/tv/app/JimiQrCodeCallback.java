/*
 * Receives the QR code result from XgimiPaySdk for a JimiOrderCallback. On success it opens
 * JimiPaymentActivity with the price, the deadline text and the raw QR JSON as extras. On either
 * outcome it hides the loading view first.
 */
package com.pelvadex.tv.app;

import android.content.Intent;

import com.xgimi.pay.OnHttpCallback;

class JimiQrCodeCallback implements OnHttpCallback{

    final JimiOrderCallback orderCallback;

    JimiQrCodeCallback(JimiOrderCallback orderCallback) {
        this.orderCallback = orderCallback;
    }

    @Override
    public void onSuccess(String qrCodeJson) {
        orderCallback.activity.hideLoading();
        Intent intent = new Intent();
        intent.setClass(orderCallback.activity, JimiPaymentActivity.class);
        intent.putExtra("PRICE", orderCallback.priceText);
        intent.putExtra("JIMI_QRCODE", qrCodeJson);
        intent.putExtra("VIP_DEADLINE", orderCallback.deadlineText);
        orderCallback.activity.startActivity(intent);
    }

    @Override
    public void onError(int code, String msg) {
        orderCallback.activity.hideLoading();
    }
}
