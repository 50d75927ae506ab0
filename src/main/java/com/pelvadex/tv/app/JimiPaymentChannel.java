/*
 * Payment channel that starts a QR-code order: initConfig sets up XgimiPaySdk, and pay works out
 * the charged price, the display texts and the VIP deadline after payment. pay then requests order
 * info from PaymentManager. The reply goes to a JimiOrderCallback, which carries these values on
 * to the QR code request and the payment screen.
 */
package com.pelvadex.tv.app;

import android.text.format.DateFormat;

import shared.core.base.model.Product;
import app.core.common.manager.KeyValueStore;
import shared.core.base.manager.payment.PaymentManager;
import app.config.AppConfig;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.util.PriceUtil;
import com.xgimi.pay.XgimiPaySdk;
import com.pelvadex.tv.common.R;

import java.math.BigDecimal;

public class JimiPaymentChannel extends PaymentChannel {

    @Override
    public void initConfig() {
        // The initialized guard keeps the SDK init from running again on later calls.
        if (initialized) {
            return;
        }
        initialized = true;
        this.channelId = 27;
        XgimiPaySdk.getInstance().init("YOUR_XGIMI_APP_ID", "YOUR_XGIMI_APP_KEY", "YOUR_XGIMI_APP_NAME");
    }

    @Override
    public void pay(final BaseActivity activity, final long deviceOrderId, final Product product) {
        BigDecimal productPrice = product.getPrice();
        // When useLimitPrice allows it, the limit price replaces the list price for both the cents
        // amount and the display text.
        if(this.useLimitPrice(product)) {
            productPrice = product.getLimitPrice();
        }
        // The price goes in cents, rounded, for example 19.90 becomes 1990.
        final String priceCents = PriceUtil.formatInteger((int) Math.round(productPrice.doubleValue() * 100.0));
        final String appName = activity.getString(R.string.yoga_fit_name);
        final String productName = product.getName();
        final String productId = String.valueOf(product.getId());
        // priceText is the decimal form shown on the payment screen, while priceCents is what the
        // SDK receives.
        final String priceText = PriceUtil.formatDecimal(productPrice.doubleValue());
        long savedDeadline = KeyValueStore.getInstance().getLong("KEYSC_L_PAYMEMBER_DEADLINE", 0L);
        // The deadline is based on the user's failure time for a VIP and on the saved local
        // deadline otherwise (0 when none is stored). That base and the product go to
        // getDeadlineAfterPaying.
        final String deadlineText = DateFormat.format("yyyy年MM月dd日", PaymentManager.getDeadlineAfterPaying(AppConfig.getInstance().isVip() ? AppConfig.getInstance().getCurrentUser().getFailureTime().getTime() : savedDeadline, product)).toString();


        PaymentManager.getInstance().requestJimiPaymentInfo(activity, deviceOrderId, new JimiOrderCallback(this, productId, priceCents, appName, productName, activity, priceText, deadlineText));
    }
}
