package com.xgimi.pay;

/**
 * Stand-in for the XGIMI pay SDK's result callback (com.xgimi.pay), which no registry serves.
 */
public interface OnHttpCallback {
    void onSuccess(String data);

    void onError(int code, String message);
}
