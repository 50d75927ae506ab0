package com.obrilor.sdk.api.callback;

import com.obrilor.sdk.api.GameAccount;

/**
 * Stand-in for the Fun SDK's login callback (com.obrilor.sdk.api), which no registry serves.
 */
public interface IFunLoginCallback {
    void onLoginSuccess(GameAccount account);

    void onLoginCancel(int id);

    void onLoginFailed(int id, String msg);
}
