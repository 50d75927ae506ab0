package com.yunos.tv.apppaysdk.business;

import android.app.Application;

import com.yunos.tv.apppaysdk.business.bean.OrderPayStatus;
import com.yunos.tv.apppaysdk.business.listener.CreateOrderCallBack;
import com.yunos.tv.apppaysdk.business.parameters.CreateOrderParams;
import com.yunos.tv.apppaysdk.util.PayCodeMapper;

/**
 * Stand-in for the YunOS TV AppPay SDK (com.yunos.tv.apppaysdk), a billing service no registry
 * serves. An order is created with the number it was given, and its payment is reported failed.
 * The order's status goes through the SDK's PayCodeMapper.
 */
public class AppPaySDK {

    private static final AppPaySDK INSTANCE = new AppPaySDK();

    private static String lastPrice;

    /** For tests only: the price (fen) of the last order created. */
    public static String getLastPriceForTest() {
        return lastPrice;
    }

    public static void init(Application application, String appKey, String appSecret) {
    }

    public static AppPaySDK getInstance() {
        return INSTANCE;
    }

    public void createOrder(CreateOrderParams params, CreateOrderCallBack callBack) {
        lastPrice = params.getPrice();
        callBack.createOrderSuccess(params.getOrderNo());
        callBack.orderPayStatus(PayCodeMapper.toOrderPayStatus(OrderPayStatus.PAY_FAILED.orderStatus));
    }
}
