package com.bestv.ott.pay.apppay.core;

/**
 * Stand-in for the BesTV app-pay task (com.bestv.ott.pay.apppay.core), which no registry serves.
 * No cashier runs here to be told the status.
 */
public class PayTask {

    public void notifyStatus(String status, String orderNo, String tradeInfo) {
    }
}
