package com.yunos.tv.apppaysdk.net.error;

/**
 * Stand-in for the YunOS TV AppPay SDK's errors raised on the device (com.yunos.tv.apppaysdk),
 * which no registry serves: codes apart from the server's.
 */
public enum LocalError {
    SDK_UN_INIT_ERROR(-2),
    ORDER_NO_NOT_MATCH_ERROR(-3),
    JSON_PARSE_ERROR(-4),
    UNKNOWN_NET_ERROR(-5);

    public final int code;

    LocalError(int code) {
        this.code = code;
    }
}
