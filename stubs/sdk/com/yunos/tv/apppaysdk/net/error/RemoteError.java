package com.yunos.tv.apppaysdk.net.error;

/**
 * Stand-in for the YunOS TV AppPay SDK's pay-server errors (com.yunos.tv.apppaysdk), which no
 * registry serves: each with the server's code that PayCodeMapper reads.
 */
public enum RemoteError {
    PAY_SERVER_ERROR(10000),
    IN_PARAMETER_ERROR(10001),
    VERIFY_SIGN_ERROR(10002),
    PAY_PROGRESS_ERROR(10003),
    CP_ORDER_NUM_EXIST(10007),
    YK_PAY_CENTER_ERROR(20000),
    INVALID_SIGNATURE(25),
    INVALID_APP_KEY(29),
    UNKNOWN_ERROR(-1);

    public final int code;

    RemoteError(int code) {
        this.code = code;
    }
}
