/*
 * Payment channel with id 35 that pays by QR code on its own screen. pay works out the display
 * amount and the membership end date after this purchase. It then asks the server for the two
 * payment URLs and starts JianguoPaymentActivity with them. The extra keys set here are the ones
 * that activity's initContent reads.
 */
package com.pelvadex.tv.app;

import android.content.Intent;
import android.text.format.DateFormat;

import app.core.common.manager.KeyValueStore;
import shared.core.base.manager.payment.PaymentManager;
import app.config.AppConfig;
import shared.core.base.model.Product;
import shared.core.base.model.response.ApiResponse;
import shared.core.base.model.response.JianguoPaymentInfo;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.util.PriceUtil;
import com.talrizo.core.util.ErrorHandler;
import com.pelvadex.tv.common.R;

import java.math.BigDecimal;

public class JianguoPaymentChannel extends PaymentChannel {

    @Override
    public void initConfig() {
        if (this.initialized) return;
        this.initialized = true;
        this.channelId = 35;
    }


    @Override
    public void pay(final BaseActivity activity, final long orderId, final Product product) {

        BigDecimal paymentPrice = product.getPrice();
        if (useLimitPrice(product)) {
            paymentPrice = product.getLimitPrice();
        }
        PriceUtil.formatInteger((int) (paymentPrice.doubleValue() * 100));
        activity.getString(R.string.yoga_fit_name);
        product.getName();
        String.valueOf(product.getId());
        // Amount string from PriceUtil.formatDecimal of the chosen price; the same string goes to
        // the server request and to the PRICE extra.
        final String amount = PriceUtil.formatDecimal(paymentPrice.doubleValue());
        // Starts from the stored deadline, default 0, and uses the server's VIP failure time
        // instead when the user is VIP. PaymentManager.getDeadlineAfterPaying then derives the
        // post-purchase date from that value and the product.
        long deadlineVip = KeyValueStore.getInstance().getLong("KEYSC_L_PAYMEMBER_DEADLINE", 0L);
        if (AppConfig.getInstance().isVip()) {
            deadlineVip = AppConfig.getInstance().getVipInfo().getFailureTime().getTime();
        }
        long deadlineAfterPaying = PaymentManager.getDeadlineAfterPaying(deadlineVip, product);
        // Formatted as year, month and day before the request, so the callback only passes the
        // text through.
        final CharSequence vipDeadLine = DateFormat.format("yyyy年MM月dd日", deadlineAfterPaying);


        PaymentManager.getInstance().requestJianguoPaymentInfo(activity, orderId, amount, new HttpExecutor.ActionListener<JianguoPaymentInfo>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, JianguoPaymentInfo resp) {
                activity.hideLoading();
                if (ApiResponse.isSuccess(resp)) {

                    Intent intent = new Intent();
                    intent.setClass(activity, JianguoPaymentActivity.class);
                    intent.putExtra("PRICE", amount);
                    intent.putExtra("DEVICE_ORDER_ID", orderId);
                    intent.putExtra("ALIPAY_QRCODE", resp.getPayUrlAlipay());
                    intent.putExtra("WEIXINPAY_QRCODE", resp.getPayUrlWechat());
                    intent.putExtra("VIP_DEADLINE", vipDeadLine.toString());
                    activity.startActivity(intent);
                } else {
                    // Errors go through ErrorHandler.showError here, not
                    // activity.showResponseError.
                    ErrorHandler.showError(activity, resp);
                }
            }
        });

    }

}
