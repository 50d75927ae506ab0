package com.talrizo.core.data;

import java.math.BigDecimal;

/**
 * The vendor trade of the payment a screen has under way: its device order, trade number and
 * amount, checked against the vendor's result and then verified with the server.
 */
public class PayOrder {

    private long deviceOrderId;
    private String transactionNo;
    private BigDecimal payMoney;
    private String transactionAccount;

    public long getDeviceOrderId() {
        return deviceOrderId;
    }

    public void setDeviceOrderId(long deviceOrderId) {
        this.deviceOrderId = deviceOrderId;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    public void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }

    public BigDecimal getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(BigDecimal payMoney) {
        this.payMoney = payMoney;
    }

    public String getTransactionAccount() {
        return transactionAccount;
    }
}
