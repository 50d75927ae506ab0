package com.konka.tvpay;

import android.app.Activity;
import android.content.Context;

import com.konka.tvpay.data.builder.KonkaPayOrderBuilder;

/**
 * Stand-in for the Konka TV pay SDK's client (com.konka.tvpay), a billing service no registry
 * serves. Its cashier can't be had: a payment opens nothing and is never paid.
 */
public class KKPayClient {

    private static String lastPayment;

    /** For tests only: the order number and price ("order:price") of the last order handed in. */
    public static String getLastPaymentForTest() {
        return lastPayment;
    }

    public KKPayClient(Context context) {
    }

    public void pay(Activity activity, KonkaPayOrderBuilder order) {
        lastPayment = order.getCpOrderId() + ":" + order.getPrice();
    }

    public void destroy() {
    }
}
