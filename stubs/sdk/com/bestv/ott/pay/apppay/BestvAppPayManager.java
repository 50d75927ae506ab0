package com.bestv.ott.pay.apppay;

import android.content.Context;

import com.bestv.ott.pay.apppay.core.PayTask;

/**
 * Stand-in for the BesTV app-pay SDK (com.bestv.ott.pay.apppay), a billing service no registry
 * serves. Authentication is not done, unless a test has set it done, and a pay task reports an
 * error.
 */
public class BestvAppPayManager {

    private static BestvAppPayManager instance;

    private static boolean authDone;
    private static String lastPrice;

    /** For tests only: the price (fen) of the last pay task. */
    public static String getLastPriceForTest() {
        return lastPrice;
    }

    /** For tests only: whether the device authentication counts as done. */
    public static void setAuthDoneForTest(boolean done) {
        authDone = done;
    }

    public static synchronized BestvAppPayManager getInstance(Context context) {
        if (instance == null) {
            instance = new BestvAppPayManager();
        }
        return instance;
    }

    public static boolean isAuthoDone(Context context) {
        return authDone;
    }

    public PayTask payTask(String orderNo, String price, String productName, String extra, BestvAppPayListener listener) {
        lastPrice = price;
        PayTask task = new PayTask();
        listener.onAppPayError("未支付");
        return task;
    }

    public interface BestvAppPayListener {
        void onAppPayReady();

        void onAppPayStart();

        void onAppPayError(String msg);
    }
}
