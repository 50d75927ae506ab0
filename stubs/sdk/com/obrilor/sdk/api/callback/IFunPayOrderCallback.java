package com.obrilor.sdk.api.callback;

/**
 * Stand-in for the Fun SDK's pay callback (com.obrilor.sdk.api), which no registry serves.
 */
public interface IFunPayOrderCallback {
    void onPayOrderCancel(int id);

    void onPayOrderSuccess(String msg);

    void onPayOrderFailed(int id, String msg);
}
