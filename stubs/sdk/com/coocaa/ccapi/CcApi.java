package com.coocaa.ccapi;

import android.content.Context;

/**
 * Stand-in for the Coocaa pay SDK (com.coocaa.ccapi), a billing service no registry serves. A
 * purchase hands back its trade id and amount with status 1 (failed).
 */
public class CcApi {

    public CcApi(Context context) {
    }

    public void purchase(OrderData order, PurchaseCallBack callBack) {
        callBack.pBack(1, order.tradeId, null, null, order.amount, null, null);
    }

    public interface PurchaseCallBack {
        void pBack(int status, String tradeId, String productId, String extInfo, double price, String sign, String signToString);
    }
}
