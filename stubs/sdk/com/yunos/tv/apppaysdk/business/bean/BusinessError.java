package com.yunos.tv.apppaysdk.business.bean;

/**
 * Stand-in for the YunOS TV AppPay SDK's business error (com.yunos.tv.apppaysdk), which no registry
 * serves: the code and message the app reads.
 */
public enum BusinessError {
    ;

    public final int errorCode;
    public final String errorMsg;

    BusinessError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
