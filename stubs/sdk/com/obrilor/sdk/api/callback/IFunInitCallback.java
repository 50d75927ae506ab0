package com.obrilor.sdk.api.callback;

/**
 * Stand-in for the Fun SDK's init callback (com.obrilor.sdk.api), which no registry serves.
 */
public interface IFunInitCallback {
    void onInitSuccess(String appId);

    void onInitFailed(int errorCode, String errorMsg);
}
