package com.obrilor.sdk.api;

/**
 * Stand-in for the Fun SDK's pay order (com.obrilor.sdk.api), which no registry serves: keeps
 * what the app gives it, in the app's order.
 */
public class PayOrderData {

    final String userName;
    final String orderNo;
    final String count;
    final String price;
    final String productName;
    final String productId;
    final int type;
    final String extra1;
    final String extra2;

    public PayOrderData(String userName, String orderNo, String count, String price, String productName, String productId, int type, String extra1, String extra2) {
        this.userName = userName;
        this.orderNo = orderNo;
        this.count = count;
        this.price = price;
        this.productName = productName;
        this.productId = productId;
        this.type = type;
        this.extra1 = extra1;
        this.extra2 = extra2;
    }
}
