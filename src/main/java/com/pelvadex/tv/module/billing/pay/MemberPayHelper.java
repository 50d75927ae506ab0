package com.pelvadex.tv.module.billing.pay;

import android.content.Context;
import android.os.Build;

import app.core.common.manager.KeyValueStore;
import app.core.common.manager.payment.PaymentService;

public class MemberPayHelper {

    /**
     * A missing key defaults to 0, so with no stored deadline this returns false.
     */
    public static boolean isDeadlineValid() {
        return KeyValueStore.getInstance().getLong("KEYSC_L_PAYMEMBER_DEADLINE", 0L) > System.currentTimeMillis();
    }

    public static void openPayment(Context context, long itemId, int amount, String name, String description, int qty) {
        // Device model, brand, manufacturer and OS release are appended to every payment
        // submission.
        String additionalPhoneInfo = "型号:" + Build.MODEL + " 系统定制商:" + Build.BRAND + " 硬件制造商:" + Build.MANUFACTURER + " 系统版本:" + Build.VERSION.RELEASE;
        PaymentService.getInstance();
        PaymentService.submitPayment(context, itemId, amount, name, description, qty, additionalPhoneInfo);
    }

}
