package com.yunos.tv.apppaysdk.business.bean;

/**
 * Stand-in for the YunOS TV AppPay SDK's order states (com.yunos.tv.apppaysdk), which no registry
 * serves: each with the status string of the pay server that PayCodeMapper reads.
 */
public enum OrderPayStatus {
    CREATED("CREATED"),
    WAITING_FOR_PAY("WAITING_FOR_PAY"),
    PAID("PAID"),
    PAY_FAILED("PAY_FAILED"),
    PAY_CANCEL("PAY_CANCEL"),
    CLOSED("CLOSED"),
    REFUNDING("REFUNDING"),
    REFUNDED("REFUNDED"),
    PAY_TIME_OUT("PAY_TIME_OUT"),
    UNKNOWN("UNKNOWN");

    public final String orderStatus;

    OrderPayStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }
}
