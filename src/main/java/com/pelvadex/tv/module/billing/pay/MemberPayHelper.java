/*
 * Static helpers for membership payment: a check of a locally stored paid deadline, a payment
 * launch that sends device details with the order, a re-query of unbound device orders, and a POST
 * that reports a channel's payment outcome to the server.
 */
package com.pelvadex.tv.module.billing.pay;

import android.content.Context;
import android.os.Build;

import app.core.common.manager.KeyValueStore;
import app.store.largefile.ApiRequest;
import app.store.largefile.HttpExecutor;
import shared.core.base.manager.payment.PaymentManager;
import shared.core.base.model.response.ApiResponse;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.BaseActivity;

public class MemberPayHelper {

    /**
     * True only while the stored deadline, in epoch milliseconds, is still in the future; a
     * missing key reads as 0 and so counts as expired.
     */
    public static boolean isDeadlineValid() {
        return KeyValueStore.getInstance().getLong("KEYSC_L_PAYMEMBER_DEADLINE", 0L) > System.currentTimeMillis();
    }

    public static void openPayment(Context context, long itemId, int amount, String name, String description, int qty) {
        // Device model, brand, manufacturer and OS release are joined into one labelled string
        // that is sent with the order.
        String additionalPhoneInfo = "型号:" + Build.MODEL + " 系统定制商:" + Build.BRAND + " 硬件制造商:" + Build.MANUFACTURER + " 系统版本:" + Build.VERSION.RELEASE;
        PaymentManager.getInstance();
        PaymentManager.submitPayment(context, itemId, amount, name, description, qty, additionalPhoneInfo);
    }

    /** Reads the device's paid deadline from the server again. */
    public static void init() {
        PaymentManager.getInstance().queryUnbindDeviceOrders(AppInfo.getInstance().getContext(), null);
    }

    /** Tells the server how a channel's payment of the product ended (status 3 failed, 1 cancelled). */
    public static void reportPayResult(BaseActivity activity, long productId, int channelId, String code, String message, int status) {
        // Every field is sent as a string, so the ids and the status travel as their decimal text.
        HttpExecutor.execute(new ApiRequest(activity, "/pay/result", "productId", String.valueOf(productId), "channelId", String.valueOf(channelId),
                "code", code, "message", message, "status", String.valueOf(status)).post(), ApiResponse.class, null);
    }
}
