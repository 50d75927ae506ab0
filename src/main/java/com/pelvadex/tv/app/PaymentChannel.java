package com.pelvadex.tv.app;

import android.app.Activity;

import app.core.common.model.response.DeviceOrdersResponse;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor.ActionListener;
import app.store.largefile.HttpResponse;
import lib.core.base.net.RequestHandle;
import shared.core.base.manager.payment.PaymentManager;
import shared.core.base.model.Product;
import shared.core.base.model.response.ApiResponse;
import shared.core.base.model.response.DeviceOrderStatus;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.NotificationCenter;
import com.pelvadex.tv.module.billing.pay.MemberPayHelper;

import java.math.BigDecimal;
import java.util.List;

/**
 * Base of the payment channels; PaymentChannelManager picks one for the build and calls its
 * initConfig once. The screens start a payment with launchPayment, which creates a device order
 * for the product on the server and hands it to the channel's pay hook. When the channel learns
 * that the order was paid, onPaySuccess has the server confirm it: the paid deadline of the
 * device's orders is stored, and a valid one is announced as NOTIFICATION_USER_VIP_UPDATE.
 */
public abstract class PaymentChannel {

    protected boolean initialized;
    /** The channel's pay type at the server. */
    protected int channelId;
    /** The order-status poll under way, if any. */
    protected RequestHandle statusQuery;

    /** Sets the channel id and starts what the vendor needs. */
    public abstract void initConfig();

    /** Pays the device order for the product; the caller shows loading, the channel hides it. */
    public abstract void pay(BaseActivity activity, long deviceOrderId, Product product);

    /** Creates this device's order for the product, then pays it through the channel. */
    public void launchPayment(final BaseActivity activity, Integer productId, final Product product) {
        PaymentManager.getInstance().requestOrderWithDeviceTV(activity, null, productId, channelId, new ActionListener<DeviceOrderStatus>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, DeviceOrderStatus content) {
                if (ApiResponse.isSuccess(content)) {
                    pay(activity, content.getDeviceOrder().getId(), product);
                } else {
                    activity.hideLoading();
                    activity.showResponseError(content);
                }
            }
        });
    }

    /** A limit price counts when it is set, above zero and below the price. */
    public boolean useLimitPrice(Product product) {
        BigDecimal limitPrice = product.getLimitPrice();
        return limitPrice != null && limitPrice.signum() > 0 && limitPrice.compareTo(product.getPrice()) < 0;
    }

    /** The vendor or a poll reported the payment: the server's paid deadline decides. */
    public void onPaySuccess(BaseActivity activity, String result) {
        PaymentManager.getInstance().queryUnbindDeviceOrders(activity, new ActionListener<DeviceOrdersResponse>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, DeviceOrdersResponse content) {
                if (MemberPayHelper.isDeadlineValid()) {
                    NotificationCenter.getInstance().postNotification("NOTIFICATION_USER_VIP_UPDATE", null);
                }
            }
        });
    }

    /** Polls the device order until it is paid, then takes the success path. */
    public void queryPayResult(final BaseActivity activity, long deviceOrderId) {
        if (statusQuery != null) {
            statusQuery.cancel();
        }
        statusQuery = PaymentManager.getInstance().tvQrLoopQueryDeviceOrderStatus(activity, deviceOrderId, new ActionListener<DeviceOrderStatus>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, DeviceOrderStatus content) {
                onPaySuccess(activity, null);
            }
        });
    }

    /** The user left the vendor's payment: it ends here. */
    public void onPayCancelled() {
        reset();
    }

    /** Drops what the last payment left: its status poll. */
    public void reset() {
        if (statusQuery != null) {
            statusQuery.cancel();
            statusQuery = null;
        }
    }

    /** The activity is gone; a channel that keeps one lets it go. */
    public void detach(Activity activity) {
    }

    /** Before a pay page shows. */
    public void prepare() {
    }

    /** The pay page shows again. */
    public void refresh() {
    }

    /** The app was opened by one of its own links. */
    public void onOpenFromUri() {
    }

    /** The products the pay page shows; a channel with its own pay images sets them up. */
    public void initProductBeanPayImg(List<Product> products) {
    }
}
