/*
 * Receives the SDK's payment result for one order and routes it back to the FunPaymentChannel
 * through PayOrderRunnable and the callbacks behind it. A cancel goes to onPayCancelled, and a
 * success starts queryOrderStatus with the trade number. A failure does nothing here.
 */
package com.pelvadex.tv.app;

import com.obrilor.sdk.api.callback.IFunPayOrderCallback;

class PayOrderListener implements IFunPayOrderCallback {
    final PayOrderRunnable runnable;

    PayOrderListener(PayOrderRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onPayOrderCancel(int id) {
        runnable.paymentInfoCallback.loginCallback.channel.onPayCancelled();
    }

    @Override
    public void onPayOrderSuccess(String msg) {
        runnable.paymentInfoCallback.loginCallback.channel.queryOrderStatus(runnable.paymentInfoCallback.loginCallback.activity, runnable.tradeNo);
    }

    @Override
    public void onPayOrderFailed(int id, String msg) {
    }
}
