package com.coocaa.ccapi;

import android.content.Context;

/**
 * Stand-in for the Coocaa pay SDK (com.coocaa.ccapi), a billing service no registry serves. A
 * purchase hands back its trade id and amount with status 1 (failed), or 0 (paid) once a test
 * has set payments paid.
 */
public class CcApi {

    private static boolean paid;

    /** For tests only: later purchases answer status 0 (true) or 1 (false). */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public CcApi(Context context) {
    }

    public void purchase(OrderData order, PurchaseCallBack callBack) {
        callBack.pBack(paid ? 0 : 1, order.tradeId, null, null, order.amount, null, null);
    }

    public interface PurchaseCallBack {
        void pBack(int status, String tradeId, String productId, String extInfo, double price, String sign, String signToString);
    }
}
