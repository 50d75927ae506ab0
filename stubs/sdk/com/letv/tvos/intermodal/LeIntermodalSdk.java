package com.letv.tvos.intermodal;

import android.app.Application;

import com.letv.tvos.intermodal.login.listener.LeLoginCallback;
import com.letv.tvos.intermodal.login.model.UserInfo;
import com.letv.tvos.intermodal.pay.listener.LePayListener;

/**
 * Stand-in for the LeTV intermodal SDK (com.letv.tvos.intermodal), a sign-in and billing service
 * no registry serves. Init succeeds; login reports 20109 (not logged in) and a payment 102 (not
 * paid), unless a test has signed in (login).
 */
public class LeIntermodalSdk {

    private static boolean signedIn;

    /** For tests only: later logins succeed (true) or fail with 20109 (false). */
    public static void setSignedInForTest(boolean isSignedIn) {
        signedIn = isSignedIn;
    }

    public static void setDebug(boolean debug) {
    }

    public static void init(Application application) {
    }

    public static void login(LeLoginCallback callback) {
        if (signedIn) {
            callback.onLeLoginSuccess(new UserInfo());
        } else {
            callback.onLeLoginFailure(20109, "未登录");
        }
    }

    public static void pay(String productId, String description, String price, String orderId, String attach, LePayListener listener) {
        listener.onLePayFailure(102, "未支付");
    }
}
