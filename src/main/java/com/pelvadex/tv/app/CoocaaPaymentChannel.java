/*
 * Pays for a product through the Coocaa CcApi SDK. pay first asks the server for a pay order
 * through PaymentManager, then builds an OrderData from that response and the product and passes
 * it to CcApi.purchase, whose callback handles the result. initConfig marks the channel
 * initialized and sets channelId to 14, the id later sent with failure reports.
 */
package com.pelvadex.tv.app;

import android.content.Context;
import android.text.TextUtils;

import com.coocaa.ccapi.CcApi;
import com.coocaa.ccapi.OrderData;
import com.talrizo.core.app.BaseActivity;
import shared.core.base.model.Product;
import com.talrizo.core.bean.response.PayOrderResponseBean;
import shared.core.base.model.response.ApiResponse;
import shared.core.base.manager.payment.PaymentManager;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpResponse;
import app.store.largefile.HttpExecutor.ActionListener;
import com.talrizo.core.util.ErrorHandler;
import com.pelvadex.tv.common.R;
import com.pelvadex.tv.module.billing.pay.MemberPayHelper;

import java.math.BigDecimal;

public class CoocaaPaymentChannel extends PaymentChannel {
    @Override
    public void initConfig() {
        this.initialized = true;
        this.channelId = 14;
    }

    @Override
    public void reset() {
    }

    @Override
    public void pay(final BaseActivity activity, final long orderId, final Product goods) {
        // Read before the request starts, so the callbacks can use it as the prefix of the product
        // name.
        final String appName = activity.getString(R.string.yoga_fit_name);
        PaymentManager.getInstance().requestPayOrder(activity, orderId, new ActionListener<PayOrderResponseBean>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, PayOrderResponseBean target) {
                // The loading indicator is hidden for every server response, before the result is
                // checked, so a failed order does not leave it showing.
                activity.hideLoading();
                if(!ApiResponse.isSuccess(target)) {
                    activity.showResponseError(target);
                    return;
                }
                BigDecimal price = goods.getPrice();
                // The limit price replaces the regular price only when useLimitPrice accepts the
                // product; for example, a regular price of 30 and a limit price of 19.9 sends 19.9
                // to the SDK.
                if(useLimitPrice(goods)) {
                    price = goods.getLimitPrice();
                }
                CcApi api = new CcApi(activity);
                OrderData transData = new OrderData();
                transData.setappcode("YOUR_COOCAA_APP_CODE");
                transData.setProductName(appName + " " + goods.getName());
                transData.setProductType("虚拟");
                // The server's notify URL is passed as a one-key JSON string, such as
                // {"notify_url":"<url>"}.
                transData.setSpecialType("{\"notify_url\":\"" + target.getNotifyUrl() + "\"}");
                // The server's outTradeNo becomes the SDK trade id, which links the purchase to
                // the server order.
                transData.setTradeId(target.getOutTradeNo());
                // The SDK takes the amount as a double, so the BigDecimal is converted here.
                transData.setamount(price.doubleValue());
                api.purchase(transData, new CcApi.PurchaseCallBack() {
                    @Override
                    public void pBack(int status, String tradeId, String productID, String extInfo, double price, String sign, String signToString) {
                        String msg;
                        // Only 0 counts as success; 1 and any other status both go to
                        // reportPayResult with the same arguments and differ only in the fallback
                        // text.
                        if(status == 0) {
                            msg = "支付成功";
                            onPaySuccess(activity, null);
                        }else if(status == 1){
                            if(TextUtils.isEmpty(extInfo)) {
                                extInfo = "支付失败";
                            }
                            msg = extInfo;
                            MemberPayHelper.reportPayResult(activity, orderId, channelId, "", msg, 3);
                        }else {
                            if(TextUtils.isEmpty(extInfo)) {
                                extInfo = "支付异常";
                            }
                            msg = extInfo;
                            MemberPayHelper.reportPayResult(activity, orderId, channelId, "", msg, 3);

                        }
                        // A toast is shown for every status, after the success or failure handling
                        // has run.
                        ErrorHandler.showToast(activity, msg);
                    }
                });
            }
        });
    }
}
