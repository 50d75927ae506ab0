package com.yunos.tv.apppaysdk.business.listener;

import com.yunos.tv.apppaysdk.business.bean.BusinessError;
import com.yunos.tv.apppaysdk.business.bean.OrderPayStatus;

/**
 * Stand-in for the YunOS TV AppPay SDK's order callback (com.yunos.tv.apppaysdk), which no registry
 * serves.
 */
public interface CreateOrderCallBack {

    void createOrderSuccess(String orderNo);

    void createOrderFailed(BusinessError error);

    void orderPayStatus(OrderPayStatus status);

    void requestFailure(String msg, Exception e);
}
