/*
 * Passes a result code and the stored config to the listener, and does nothing when the listener
 * is null; the app id and order number come from PaySdk's static state, not from this object.
 */
package com.ixvevio.pay.notify;

import com.ixvevio.pay.PayConfig;
import com.ixvevio.pay.PaySdk;

public class OrderNotifier {

    public PayConfig payInfo;
    public PaySdk.PayListener listener;

    public OrderNotifier(PayConfig info, PaySdk.PayListener listener) {
        this.payInfo = info;
        this.listener = listener;
    }

    public final String getAppId() {
        return PaySdk.getAppId();
    }

    public final String getOrderNo() {
        return PaySdk.getOrderNo();
    }

    public final void notifyListener(final int code) {
        if (listener != null) {
            listener.onPayResult(code, payInfo);
        }
    }
}
