/*
 * Handles the server's reply to the order request made by JimiPaymentChannel.pay. On success it
 * asks XgimiPaySdk for a payment QR code, passing the returned trade number and notify URL with
 * the price in cents, and hands itself to a JimiQrCodeCallback. That callback later reads the
 * activity and display texts back from these fields. On failure it hides the loading view and
 * shows the error for the reply.
 */
package com.pelvadex.tv.app;

import shared.core.base.model.response.ApiResponse;
import base.common.core.bean.response.JimiPayOrder;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.util.ErrorHandler;
import com.xgimi.pay.XgimiPaySdk;

class JimiOrderCallback implements HttpExecutor.ActionListener<JimiPayOrder>{
    /**
     * These fields are package-visible because JimiQrCodeCallback reads activity, priceText and
     * deadlineText from this object once the QR code arrives.
     */
    final String productId;
    final String priceCents;
    final String appName;
    final String productName;
    final BaseActivity activity;
    final String priceText;
    final String deadlineText;

    JimiOrderCallback(JimiPaymentChannel channel, String productId, String priceCents, String appName, String productName, BaseActivity activity, String priceText, String deadlineText) {
        this.productId = productId;
        this.priceCents = priceCents;
        this.appName = appName;
        this.productName = productName;
        this.activity = activity;
        this.priceText = priceText;
        this.deadlineText = deadlineText;
    }

    @Override
    public void actionFinished(BaseRequest request, HttpResponse response, JimiPayOrder jimiPayOrder) {
        if (ApiResponse.isSuccess(jimiPayOrder)) {
            XgimiPaySdk.getInstance().getQrCode(this.productId, jimiPayOrder.getOutTradeNo(), this.priceCents, this.appName + this.productName, "", jimiPayOrder.getNotifyUrl(), new JimiQrCodeCallback(this));
        } else {
            this.activity.hideLoading();
            ErrorHandler.showError(this.activity, jimiPayOrder);
        }
    }
}
