package com.obrilor.sdk.api;

import android.app.Activity;
import android.content.Context;

import com.obrilor.sdk.api.callback.IFunInitCallback;
import com.obrilor.sdk.api.callback.IFunLoginCallback;
import com.obrilor.sdk.api.callback.IFunPayOrderCallback;

/**
 * Stand-in for the Fun account and pay SDK (com.obrilor.sdk.api), a sign-in and billing service
 * no registry serves. Init succeeds. There is no default account and every login fails, unless a
 * test has signed a user in; a payment fails.
 */
public class FunSdkHelper {

    private static final FunSdkHelper INSTANCE = new FunSdkHelper();

    private static UserAccount account;
    private static String lastPayment;

    /** For tests only: signs in a user account of the given name, or signs out with null. */
    public static void setSignedInForTest(String userName) {
        account = userName == null ? null : new UserAccount(1, userName);
    }

    /** For tests only: the order number and price ("order:price") of the last payment. */
    public static String getLastPaymentForTest() {
        return lastPayment;
    }

    public static FunSdkHelper getInstance() {
        return INSTANCE;
    }

    public void testDebug(boolean debug) {
    }

    public void funInit(Context context, IFunInitCallback callback) {
        callback.onInitSuccess(context.getPackageName());
    }

    public UserAccount funGetDefAccount() {
        return account;
    }

    public void funUserLogin(UserAccount userAccount, IFunLoginCallback callback, boolean flag) {
        login(callback);
    }

    public void funVistorLogin(IFunLoginCallback callback) {
        login(callback);
    }

    public void funShowLoginOptions(Activity activity, IFunLoginCallback callback) {
        login(callback);
    }

    private void login(IFunLoginCallback callback) {
        UserAccount current = account;
        if (current != null) {
            callback.onLoginSuccess(new GameAccount(current.name));
        } else {
            callback.onLoginFailed(-1, "未登录");
        }
    }

    public void funPayOrder(PayOrderData order, IFunPayOrderCallback callback) {
        lastPayment = order.orderNo + ":" + order.price;
        callback.onPayOrderFailed(-1, "未支付");
    }

    /** No SDK pay screen is open here to be closed. */
    public void funOnPayOrderCompleted(boolean success) {
    }
}
