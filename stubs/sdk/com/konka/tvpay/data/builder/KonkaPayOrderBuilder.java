/*
 * Only the order id and price can be read back, and KKPayClient.pay reads just those two; every
 * other value set here is kept but never read.
 */
package com.konka.tvpay.data.builder;

/**
 * Stand-in for the Konka TV pay SDK's order builder (com.konka.tvpay), which no registry serves.
 * Each setter keeps its value and returns the builder.
 */
public class KonkaPayOrderBuilder {

    private String cpId;
    private String appId;
    private String goodsId;
    private String goodsName;
    private String cpOrderId;
    private String price;
    private int payAmount;
    private String useKonkaUserSys;
    private String distributionChannels;
    private String notifyUrl;
    private String sign;

    public KonkaPayOrderBuilder setCpId(String cpId) {
        this.cpId = cpId;
        return this;
    }

    public KonkaPayOrderBuilder setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public KonkaPayOrderBuilder setGoodsId(String goodsId) {
        this.goodsId = goodsId;
        return this;
    }

    public KonkaPayOrderBuilder setGoodsName(String goodsName) {
        this.goodsName = goodsName;
        return this;
    }

    public KonkaPayOrderBuilder setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
        return this;
    }

    public KonkaPayOrderBuilder setPrice(String price) {
        this.price = price;
        return this;
    }

    public KonkaPayOrderBuilder setPayAmount(int payAmount) {
        this.payAmount = payAmount;
        return this;
    }

    public KonkaPayOrderBuilder setUseKonkaUserSys(String useKonkaUserSys) {
        this.useKonkaUserSys = useKonkaUserSys;
        return this;
    }

    public KonkaPayOrderBuilder setDistributionChannels(String distributionChannels) {
        this.distributionChannels = distributionChannels;
        return this;
    }

    public KonkaPayOrderBuilder setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        return this;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getPrice() {
        return price;
    }

    public KonkaPayOrderBuilder setSign(String sign) {
        this.sign = sign;
        return this;
    }
}
