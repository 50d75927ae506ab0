package com.coocaa.ccapi;

/**
 * Stand-in for the Coocaa pay SDK's order (com.coocaa.ccapi), which no registry serves. The amount
 * is in yuan.
 */
public class OrderData {

    String appCode;
    String productName;
    String productType;
    String specialType;
    String tradeId;
    double amount;

    public void setappcode(String appCode) {
        this.appCode = appCode;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setSpecialType(String specialType) {
        this.specialType = specialType;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public void setamount(double amount) {
        this.amount = amount;
    }
}
