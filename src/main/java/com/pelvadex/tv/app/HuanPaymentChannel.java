/*
 * Payment channel with id 17 that asks the server for payment info for the order, then opens
 * HuanPayActivity inside this app with product, price, trade and account extras. Price, product
 * fields, app name and user id are read before the request, so the callback only adds values from
 * the response. The intent names an explicit class, so no outside app has to be resolved.
 */
package com.pelvadex.tv.app;

import android.content.Intent;

import shared.core.base.manager.payment.PaymentManager;
import app.config.AppConfig;
import shared.core.base.model.Product;
import shared.core.base.model.response.ApiResponse;
import shared.core.base.model.response.HuanPaymentInfo;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.tv.huan.HuanPayActivity;
import com.pelvadex.tv.common.R;

import java.math.BigDecimal;

public class HuanPaymentChannel extends PaymentChannel {

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void initConfig() {
        this.initialized = true;
        this.channelId = 17;
    }

    @Override
    public void pay(BaseActivity activity, final long deviceOrderId, final Product product) {
        BigDecimal price = product.getPrice();
        if (this.useLimitPrice(product)) {
            price = product.getLimitPrice();
        }
        // Price in hundredths as an integer string: 29.90 times 100 gives 2990. intValue drops any
        // further fraction, so 29.999 becomes 2999.
        final String priceFen = "" + price.multiply(new BigDecimal(100)).intValue();
        final String productId = "" + product.getId();
        final String productName = product.getName();
        final String appName = activity.getString(R.string.yoga_fit_name);
        long accountId = AppConfig.getInstance().getUserId();
        PaymentManager.getInstance().requestHuanPaymentInfo(activity, deviceOrderId, new HttpExecutor.ActionListener<HuanPaymentInfo>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, HuanPaymentInfo resp) {
                activity.hideLoading();
                if (ApiResponse.isSuccess(resp)) {
                    Intent intent = new Intent();
                    intent.setClass(activity, HuanPayActivity.class);
                    intent.putExtra("productName", productName);
                    intent.putExtra("productCount", "1");
                    intent.putExtra("productPrice", priceFen);
                    // App name and product name are joined with no separator here.
                    intent.putExtra("productDescribe", appName + productName);
                    intent.putExtra("appSerialNo", resp.getOutTradeNo());
                    intent.putExtra("appPayKey", resp.getAppId());
                    intent.putExtra("noticeUrl", resp.getNotifyUrl());
                    intent.putExtra("validateType", "HUAN168");
                    // The account id is the validateType string followed directly by the numeric
                    // user id, for example that string plus 12345.
                    intent.putExtra("accountID", "HUAN168" + accountId);
                    intent.putExtra("termUnitParam", "TCL-CN-MT36-E5390A-3D");
                    // The date is the current time, formatted by TimeUtils.formatDate when the
                    // response arrives.
                    intent.putExtra("date", TimeUtils.formatDate(System.currentTimeMillis()));
                    intent.putExtra("noticeType", "http");
                    intent.putExtra("orderType", "rmb");
                    intent.putExtra("signType", "sort_md5");
                    intent.putExtra("huan", true);
                    activity.startActivity(intent);
                } else {
                    activity.showResponseError(resp);
                }
            }
        });
    }

}
