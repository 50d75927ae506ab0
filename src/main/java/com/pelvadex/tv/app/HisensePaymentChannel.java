/*
 * Payment channel with id 15 that pays through a separate payment app on the device. launchPayment
 * checks that the app is installed and otherwise opens a store link for it. pay fetches order
 * details from the server and starts the payment app for a result. If that start still fails with
 * ActivityNotFoundException, a store link with an auto-download parameter is opened instead.
 */
package com.pelvadex.tv.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import shared.core.base.manager.payment.PaymentManager;
import shared.core.base.model.Product;
import shared.core.base.model.response.ApiResponse;
import shared.core.base.model.response.HisensePaymentInfo;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.util.PriceUtil;
import com.pelvadex.tv.common.R;

import java.math.BigDecimal;

public class HisensePaymentChannel extends PaymentChannel {

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void initConfig() {
        this.initialized = true;
        this.channelId = 15;
    }

    @Override
    public void launchPayment(BaseActivity activity, Integer deviceOrderId, Product product) {
        if (isPackageInstalled(activity, "com.hisense.hitv.payment")) {
            super.launchPayment(activity, deviceOrderId, product);
        } else {
            activity.hideLoading();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("himarket://details?id=com.hisense.hitv.payment"));
            activity.startActivity(intent);
        }
    }

    @Override
    public void pay(BaseActivity activity, final long orderId, final Product product) {
        final String appName = activity.getString(R.string.yoga_fit_name);
        PaymentManager.getInstance().requestHisensePaymentInfo(activity, orderId, "com.pelvadex.tv.common", new HttpExecutor.ActionListener<HisensePaymentInfo>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, HisensePaymentInfo resp) {
                activity.hideLoading();
                if (ApiResponse.isSuccess(resp)) {
                    // The price is chosen inside the callback, after the server answers, and
                    // formatted with PriceUtil.formatPrice for goodsPrice.
                    BigDecimal price = product.getPrice();
                    if (HisensePaymentChannel.this.useLimitPrice(product)) {
                        price = product.getLimitPrice();
                    }
                    Intent intent = new Intent();
                    intent.setAction("com.hisense.hitv.payment.QC");
                    intent.putExtra("platformId", "");
                    intent.putExtra("appName", appName);
                    intent.putExtra("packageName", "com.pelvadex.tv.common");
                    // The MD5 key, trade number and notify URL all come from the server response.
                    intent.putExtra("paymentMD5Key", resp.getPaymentMD5Key());
                    intent.putExtra("tradeNum", resp.getOutTradeNo());
                    intent.putExtra("goodsPrice", PriceUtil.formatPrice(price));
                    intent.putExtra("goodsName", appName + " " + product.getName());
                    intent.putExtra("alipayUserAmount", "payee@merchant.example");
                    intent.putExtra("notifyUrl", resp.getNotifyUrl());
                    try {
                        // The result comes back to the activity with request code 1.
                        activity.startActivityForResult(intent, 1);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Intent intent2 = new Intent(Intent.ACTION_VIEW);
                        intent2.setData(Uri.parse("himarket://details?id=com.hisense.hitv.payment&isAutoDownload=1"));
                        activity.startActivity(intent2);
                    }
                } else {
                    activity.showResponseError(resp);
                }
            }
        });
    }

    /**
     * True only when the package manager returns info for the name. A null or empty name returns
     * false without a lookup, and NameNotFoundException also maps to false.
     */
    public boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null || "".equals(packageName)) return false;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
