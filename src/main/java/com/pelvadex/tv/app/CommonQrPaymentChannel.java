/*
 * Payment channel 9, which opens a QR payment screen and makes no server or SDK call. pay works
 * out the displayed price and the membership end date and hands both to
 * ActivityNavigator.openQrPayment.
 */
package com.pelvadex.tv.app;

import android.text.format.DateFormat;

import shared.core.base.model.Product;
import app.core.common.manager.KeyValueStore;
import app.config.AppConfig;
import shared.core.base.manager.payment.PaymentManager;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.util.PriceUtil;

import java.math.BigDecimal;

public class CommonQrPaymentChannel extends PaymentChannel {

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void initConfig() {
        initialized = true;
        channelId = 9;
    }

    @Override
    public void launchPayment(BaseActivity activity, Integer payType, Product product) {
        // This path has no order id, so pay receives 0, and pay does not use it.
        pay(activity, 0, product);
    }

    @Override
    public void pay(final BaseActivity activity, long itemOrderId, final Product product) {
        BigDecimal price = product.getPrice();
        if (useLimitPrice(product)) {
            price = product.getLimitPrice();
        }

        final String priceText = PriceUtil.formatPrice(price);

        // Base for the end date: the stored member deadline, or 0 if none is stored. For a VIP
        // user it is replaced by the VIP failure time.
        long deathline = KeyValueStore.getInstance().getLong("KEYSC_L_PAYMEMBER_DEADLINE", 0l);
        String endTime = "";
        if (AppConfig.getInstance().isVip()) {
            deathline = AppConfig.getInstance().getVipInfo().getFailureTime().getTime();
        }

        // The displayed date is the expiry PaymentManager computes from that base and the product.
        endTime = DateFormat.format("yyyy年MM月dd日", PaymentManager.getDeadlineAfterPaying(deathline, product)).toString();

        // Loading is hidden before navigating, since nothing asynchronous happens on this path.
        activity.hideLoading();
        ActivityNavigator.openQrPayment(activity, priceText, endTime, product);
    }
}
