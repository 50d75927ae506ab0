package com.yunos.tv.apppaysdk.business.parameters;

/**
 * Stand-in for the YunOS TV AppPay SDK's order parameters (com.yunos.tv.apppaysdk), which no
 * registry serves. Prices are in fen.
 */
public class CreateOrderParams {

    private String callbackUrl;
    private String orderNo;
    private String price;
    private String productName;
    private String productId;

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
