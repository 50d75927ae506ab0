package com.bestv.ott.pay.apppay;

import android.content.Context;

import com.bestv.ott.pay.apppay.core.PayTask;

/**
 * Stand-in for the BesTV app-pay SDK (com.bestv.ott.pay.apppay), a billing service no registry
 * serves. Authentication is not done and a pay task reports an error, unless a test has set them
 * done or paid.
 */
public class BestvAppPayManager {

    private static BestvAppPayManager instance;

    private static boolean authDone;
    private static boolean paid;
    private static String lastPrice;

    /** For tests only: the price (fen) of the last pay task. */
    public static String getLastPriceForTest() {
        return lastPrice;
    }

    /** For tests only: whether the device authentication counts as done. */
    public static void setAuthDoneForTest(boolean done) {
        authDone = done;
    }

    /** For tests only: later pay tasks report ready (true) or an error (false). */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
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
        if (paid) {
            listener.onAppPayReady();
        } else {
            listener.onAppPayError("未支付");
        }
        return task;
    }

    public interface BestvAppPayListener {
        void onAppPayReady();

        void onAppPayStart();

        void onAppPayError(String msg);
    }
}
