package com.letv.tvos.intermodal.pay.listener;

/**
 * Stand-in for the LeTV intermodal SDK's pay listener (com.letv.tvos.intermodal), which no
 * registry serves.
 */
public interface LePayListener {
    void onLePayFailure(int errorCode, String msg);

    void onLePaySuccess();
}
