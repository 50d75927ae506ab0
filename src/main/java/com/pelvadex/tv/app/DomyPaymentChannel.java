/*
 * Payment channel with id 10 that asks the server for payment details for an order, then hands the
 * payment to an external cashier activity through an implicit intent. pay picks the price and
 * formats it once. That same amount string goes both to the server request and to the intent, so
 * the two always match. Loading is hidden as soon as the server answers, on success or failure.
 */
package com.pelvadex.tv.app;

import android.content.Intent;

import shared.core.base.manager.payment.PaymentManager;
import shared.core.base.model.Product;
import shared.core.base.model.response.ApiResponse;
import shared.core.base.model.response.DomyPaymentInfo;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.util.PriceUtil;
import com.pelvadex.tv.common.R;

import java.math.BigDecimal;

public class DomyPaymentChannel extends PaymentChannel {
    
    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void initConfig() {
        // Sets the ready flag and channel id on every call, with no early-return guard, so
        // repeated calls just rewrite the same values.
        this.initialized = true;
        this.channelId = 10;
    }

    @Override
    public void pay(BaseActivity activity, final long orderId, Product product) {
        BigDecimal price = product.getPrice();
        // The limit price replaces the list price only when useLimitPrice allows it for this
        // product.
        if (this.useLimitPrice(product)) {
            price = product.getLimitPrice();
        }
        final String amount = PriceUtil.formatPrice(price);
        // The shown name is the app name string, one space, then the product name.
        final String productName = activity.getString(R.string.yoga_fit_name) + " " + product.getName();
        PaymentManager.getInstance().requestDomyPaymentInfo(activity, orderId, amount, new HttpExecutor.ActionListener<DomyPaymentInfo>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, DomyPaymentInfo resp) {
                activity.hideLoading();
                if (ApiResponse.isSuccess(resp)) {
                    final Intent intent = new Intent();
                    // The action string and the default category select the external cashier; no
                    // class is named, so the system resolves the target.
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setAction("com.hiveview.pay.cashpay");
                    intent.putExtra("cashAmt", amount);
                    intent.putExtra("productName", productName);
                    intent.putExtra("chargingName", "");
                    // These extras come from the server response; its sign is passed under the key
                    // token.
                    intent.putExtra("chargingDuration", resp.getChargingDuration());
                    intent.putExtra("partnerId", resp.getPartnerId());
                    intent.putExtra("token", resp.getSign());
                    intent.putExtra("notifyUrl", "http://api.example/verifyDomyPay");
                    intent.putExtra("packageName", "com.pelvadex.tv.common");
                    intent.putExtra("appendAttr", resp.getAppendAttr());
                    activity.startActivity(intent);
                } else {
                    activity.showResponseError(resp);
                }
            }
        });
    }
}
