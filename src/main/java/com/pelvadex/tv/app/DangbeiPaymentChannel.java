/*
 * Payment channel 16. It fetches Dangbei payment info for an order from the server and, on
 * success, starts DangBeiPayActivity with the product, price and trade details. The Pchannel extra
 * comes from the app's channel name, with one name remapped. A BaseActivityTV host also records
 * the order in its PayOrder before launch, and the result returns to the activity under request
 * code 1001.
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
import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.data.PayOrder;
import com.talrizo.core.util.PriceUtil;
import com.pelvadex.tv.common.R;

import java.math.BigDecimal;

public class DangbeiPaymentChannel extends PaymentChannel {

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void initConfig() {
        initialized = true;
        channelId = 16;
    }

    @Override
    public void pay(final BaseActivity activity, final long itemOrderId, final Product product) {

        PaymentManager.getInstance().requestDangbeiPaymentInfo(activity, itemOrderId, new HttpExecutor.ActionListener<DangbeiPaymentInfoResponse>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, DangbeiPaymentInfoResponse content) {
                // Loading is hidden on every response, whether it succeeded or failed.
                activity.hideLoading();

                if (ApiResponse.isSuccess(content)) {

                    BigDecimal price = product.getPrice();
                    // Qualified with the outer instance because the call sits inside the anonymous
                    // listener; it is the same inherited useLimitPrice.
                    if (DangbeiPaymentChannel.this.useLimitPrice(product)) {
                        price = product.getLimitPrice();
                    }

                    // The formatted price goes out as Pprice, while the unformatted BigDecimal
                    // goes into the PayOrder.
                    String credit = PriceUtil.formatPrice(price);

                    String PID = "" + product.getId();
                    String Pname = product.getName();
                    String Pprice = credit;
                    String Pdesc = activity.getString(R.string.yoga_fit_name) + " " + product.getName();
                    // The app channel passes through unchanged, except that tv_yoga_dangbei is
                    // sent as DB_znds_pay. Any other channel name, say X, goes out as X.
                    String dbChannel = AppInfo.getInstance().getChannel();

                    if ("tv_yoga_dangbei".equals(dbChannel)) {
                        dbChannel = "DB_znds_pay";
                    }

                    String Pchannel = dbChannel;

                    // Only a BaseActivityTV host keeps a PayOrder, filled with the device order
                    // id, the server trade number and the amount.
                    if(activity instanceof BaseActivityTV) {
                        PayOrder ord = ((BaseActivityTV) activity).getPayOrder();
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
                    intent.putExtra("Pchannel", Pchannel);
                    intent.putExtra("order", content.getOutTradeNo());
                    intent.putExtra("extra", content.getExtra());

                    // Uses the same request code, 1001, as Dangbei2PaymentChannel.
                    activity.startActivityForResult(intent, 1001);
                } else {
                    // A failed info request shows the server's error, and no pay screen opens.
                    activity.showResponseError(content);
                }
            }
        });
    }
}
