package com.bestv.ott.auth.thirdparty;

import android.content.Context;

import com.bestv.ott.pay.apppay.BestvAppPayManager;

/**
 * Stand-in for the BesTV OTT device authentication (com.bestv.ott.auth.thirdparty), a sign-in
 * service no registry serves. Authentication fails unless a test has marked it done
 * (BestvAppPayManager.setAuthDoneForTest).
 */
public class AuthenManager {

    private static AuthenManager instance;

    private final Context context;

    private AuthenManager(Context context) {
        this.context = context;
    }

    public static synchronized AuthenManager getIntance(Context context) {
        if (instance == null) {
            instance = new AuthenManager(context);
        }
        return instance;
    }

    public void startAuth(IAuthenCallBack callBack) {
        if (BestvAppPayManager.isAuthoDone(context)) {
            callBack.onAuthenSuccess(new AuthenResult());
        } else {
            callBack.onAuthenFailed(-1, "未认证");
        }
    }

    public interface IAuthenCallBack {
        void onAuthenSuccess(AuthenResult result);

        void onAuthenProgress(int progress);

        void onAuthenFailed(int code, String msg);
    }
}
