/*
 * Starts the SDK payment for prepared order data when run; PaymentInfoCallback posts it to the UI
 * thread. It keeps the trade number and its creator so PayOrderListener can reach the channel and
 * activity after payment.
 */
package com.pelvadex.tv.app;

import com.obrilor.sdk.api.FunSdkHelper;
import com.obrilor.sdk.api.PayOrderData;

class PayOrderRunnable implements Runnable {
    final PaymentInfoCallback paymentInfoCallback;
    final PayOrderData data;
    final String tradeNo;

    PayOrderRunnable(PaymentInfoCallback paymentInfoCallback, PayOrderData data, String tradeNo) {
        this.paymentInfoCallback = paymentInfoCallback;
        this.data = data;
        this.tradeNo = tradeNo;
    }

    @Override
    public void run() {
        FunSdkHelper.getInstance().funPayOrder(data, new PayOrderListener(this));
    }
}
