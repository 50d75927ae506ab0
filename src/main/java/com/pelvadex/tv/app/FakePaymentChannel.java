/*
 * Placeholder channel with id 4 that takes no payments. pay only hides loading and shows a toast,
 * and reset is empty, so it does not even run the base reset.
 */
package com.pelvadex.tv.app;

import shared.core.base.model.Product;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.util.ErrorHandler;

public class FakePaymentChannel extends PaymentChannel {

    @Override
    public void initConfig() {
        this.initialized = true;
        this.channelId = 4;
    }

    @Override
    public void pay(BaseActivity activity, final long orderId, Product product) {
        activity.hideLoading();
        ErrorHandler.showToast(activity, "F不支持该功能~");
    }

    @Override
    public void reset() {
    }
}
