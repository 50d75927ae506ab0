/*
 * Turns the server's payment info into SDK order data and hands the SDK payment to the UI thread
 * through PayOrderRunnable. Loading is hidden on every answer. A failed answer does nothing more:
 * no error is shown and no payment starts.
 */
package com.pelvadex.tv.app;

import shared.core.base.model.Product;
import shared.core.base.model.response.ApiResponse;
import shared.core.base.model.response.FunPaymentInfo;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;

import com.talrizo.core.util.PriceUtil;
import com.obrilor.sdk.api.PayOrderData;
import com.pelvadex.tv.common.R;

import java.math.BigDecimal;

class PaymentInfoCallback implements HttpExecutor.ActionListener<FunPaymentInfo> {

    final FunLoginCallback loginCallback;
    final String funUserName;

    PaymentInfoCallback(FunLoginCallback loginCallback, String funUserName) {
        this.loginCallback = loginCallback;
        this.funUserName = funUserName;
    }

    @Override
    public void actionFinished(BaseRequest request, HttpResponse response, FunPaymentInfo resp) {
        loginCallback.activity.hideLoading();
        if (ApiResponse.isSuccess(resp)) {
            Product product = loginCallback.product;
            BigDecimal price = product.getPrice();
            if (loginCallback.channel.useLimitPrice(loginCallback.product)) {
                price = product.getLimitPrice();
            }
            String tradeNo = resp.getOutTradeNo();
            // Order data holds the user name, server trade number, count 1, formatted price, app
            // name and product name joined with no separator, and the product id; the remaining
            // arguments follow PayOrderData's constructor.
            final PayOrderData data = new PayOrderData(funUserName, tradeNo, "1", PriceUtil.formatPrice(price), loginCallback.activity.getString(R.string.yoga_fit_name) + product.getName(),
                    "" + product.getId(), 1, "", "");

            // runOnUiThread runs the payment at once when already on the UI thread and otherwise
            // posts it there.
            loginCallback.activity.runOnUiThread(new PayOrderRunnable(this, data, tradeNo));
        }
    }
}
