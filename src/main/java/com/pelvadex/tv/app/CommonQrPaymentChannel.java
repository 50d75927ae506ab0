package com.pelvadex.tv.app;

import android.text.format.DateFormat;

import app.core.lib.bean.ProductBean;
import app.core.lib.manager.SettingsManager;
import app.config.AppConfig;
import app.core.lib.manager.pay.PayManager;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.util.PriceUtil;

import java.math.BigDecimal;

/**
 * Pays by opening a QR payment screen. No server request is made here.
 */
public class CommonQrPaymentChannel extends PaymentChannel {

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void activate() {
        activated = true;
        channelCode = 9;
    }

    @Override
    public void payDefault(BaseActivity activity, Integer payType, ProductBean product) {
        // The default payment ignores payType and uses order id 0.
        pay(activity, 0, product);
    }

    @Override
    public void pay(final BaseActivity activity, long itemOrderId, final ProductBean product) {
        BigDecimal price = product.getPrice();
        if (useLimitPrice(product)) {
            price = product.getLimitPrice();
        }

        final String priceText = PriceUtil.formatPrice(price);

        // A member's failure time takes precedence over the stored deadline, which defaults to 0
        // when unset.
        long deathline = SettingsManager.getInstance().getLong("KEYSC_L_PAYMEMBER_DEADLINE", 0l);
        String endTime = "";
        if (AppConfig.getInstance().isVip()) {
            deathline = AppConfig.getInstance().getVipInfo().getFailureTime().getTime();
        }

        // The displayed date is the expiry PayManager computes from that base and the product.
        endTime = DateFormat.format("yyyy年MM月dd日", PayManager.calcExpireTime(deathline, product)).toString();

        activity.hideLoading();
        ActivityNavigator.openQrPayment(activity, priceText, endTime, product);
    }
}
