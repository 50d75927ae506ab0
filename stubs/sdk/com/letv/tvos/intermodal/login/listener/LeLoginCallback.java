package com.letv.tvos.intermodal.login.listener;

import com.letv.tvos.intermodal.login.model.UserInfo;

/**
 * Stand-in for the LeTV intermodal SDK's login callback (com.letv.tvos.intermodal), which no
 * registry serves.
 */
public interface LeLoginCallback {
    void onLeLoginSuccess(UserInfo userInfo);

    void onLeLoginFailure(int errorCode, String msg);
}
