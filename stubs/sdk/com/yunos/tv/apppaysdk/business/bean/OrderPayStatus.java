package com.yunos.tv.apppaysdk.business.bean;

/**
 * Stand-in for the YunOS TV AppPay SDK's order states (com.yunos.tv.apppaysdk), which no registry
 * serves: the ones the app tells apart.
 */
public enum OrderPayStatus {
    PAID,
    PAY_FAILED,
    PAY_CANCEL
}
