package com.lenovo.stv.payment.lepay;

import android.app.Activity;

/**
 * Stand-in for the Lenovo TV pay SDK (com.lenovo.stv.payment), a billing service no registry
 * serves. A payment is reported failed to the registered callback.
 */
public class LenovoPayment {

    private static final LenovoPayment INSTANCE = new LenovoPayment();

    private static String lastPayment;

    private PayCallBack callBack;

    /** For tests only: the order number and price ("order:price") of the last payment. */
    public static String getLastPaymentForTest() {
        return lastPayment;
    }

    public static LenovoPayment getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
    }

    public void registerPayCallBack(PayCallBack callBack) {
        this.callBack = callBack;
    }

    public void unRegisterPayCallBack() {
        this.callBack = null;
    }

    public void pay(String orderNo, String productName, String price, String description, String notifyUrl, String appId) {
        lastPayment = orderNo + ":" + price;
        PayCallBack cb = callBack;
        if (cb == null) {
            return;
        }
        cb.onPayFail(-1, "未支付");
    }

    public interface PayCallBack {
        void onPayFail(int errorCode, String msg);

        void onPaySuccess(String msg);
    }
}
