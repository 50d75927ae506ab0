/*
 * Payment channel 22. It fetches Dangbei payment info for an order from the server and, on
 * success, starts DangBeiPayActivity with the product and trade details. The result comes back to
 * the activity under request code 1001. The Pchannel extra is always DBAL, unlike
 * DangbeiPaymentChannel, which derives it from the app channel.
 */
package com.pelvadex.tv.app;

import android.content.Intent;

import shared.core.base.model.Product;
import shared.core.base.model.response.ApiResponse;
import app.core.lib.bean.response.DangbeiPaymentInfoResponse;
import shared.core.base.manager.payment.PaymentManager;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.data.PayOrder;
import com.talrizo.core.util.PriceUtil;
import com.pelvadex.tv.common.R;

import java.math.BigDecimal;

public class Dangbei2PaymentChannel extends PaymentChannel {

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void initConfig() {
        initialized = true;
        channelId = 22;
    }

    @Override
    public void pay(final BaseActivity activity, final long itemOrderId, final Product product) {

        PaymentManager.getInstance().requestDangbei2PaymentInfo(activity, itemOrderId, new HttpExecutor.ActionListener<DangbeiPaymentInfoResponse>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, DangbeiPaymentInfoResponse content) {
                // Loading is hidden on every response.
                activity.hideLoading();

                if (ApiResponse.isSuccess(content)) {
                    // The price is chosen after the response arrives, using the limit price when
                    // useLimitPrice says so. The same amount is formatted for Pprice and stored in
                    // the PayOrder. Pdesc is the app name string followed by the product name.
                    BigDecimal price = product.getPrice();
                    if (useLimitPrice(product)) {
                        price = product.getLimitPrice();
                    }

                    String credit = PriceUtil.formatPrice(price);

                    String PID = "" + product.getId();
                    String Pname = product.getName();
                    String Pprice = credit;
                    String Pdesc = activity.getString(R.string.yoga_fit_name) + " " + product.getName();


                    // Only a BaseActivityTV host keeps a PayOrder, filled with the device order
                    // id, the server trade number and the amount. Other activities start payment
                    // without one.
                    if(activity instanceof BaseActivityTV) {
                        PayOrder ord = ((BaseActivityTV)activity).getPayOrder();
                        ord.setDeviceOrderId(itemOrderId);
                        ord.setTransactionNo(content.getOutTradeNo());
                        ord.setPayMoney(price);
                    }

                    Intent intent = new Intent();
                    intent.setClass(activity, DangBeiPayActivity.class);
                    intent.putExtra("PID", PID);
                    intent.putExtra("Pname", Pname);
                    intent.putExtra("Pprice", Pprice);
                    intent.putExtra("Pdesc", Pdesc);
                    intent.putExtra("Pchannel", "DBAL");

                    // The server's trade number and extra are passed through unchanged for the pay
                    // activity.
                    intent.putExtra("order", content.getOutTradeNo());
                    intent.putExtra("extra", content.getExtra());

                    // 1001 is the request code under which the activity receives this payment's
                    // result.
                    activity.startActivityForResult(intent, 1001);

                } else {

                    // A failed info request shows the server's error, and no pay screen opens.
                    activity.showResponseError(content);
                }
            }
        });
    }
}
