/*
 * Checks how PaymentChannelManager picks a PaymentChannel from the build's channel code, and how a
 * channel runs a purchase against the test server. runAs rewires the AppInfo singleton by
 * reflection: it sets the application, and it installs a proxy AppHost whose getChannelCode
 * returns the given code and whose other methods return null. It also clears the manager's static
 * instance, so the next getInstance picks again. The tests then read the cached VIP products,
 * launch payments, create and poll device orders through PaymentManager, and watch both the
 * NOTIFICATION_USER_VIP_UPDATE event and the stored deadline.
 */
package com.pelvadex.tv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.common.manager.KeyValueStore;
import app.core.common.manager.product.ProductManager;
import app.core.common.model.response.ProductsResponse;
import lib.core.base.net.RequestHandle;
import shared.core.base.manager.payment.PaymentManager;
import shared.core.base.model.Product;
import shared.core.base.model.response.DeviceOrderStatus;

import com.pelvadex.tv.module.billing.pay.MemberPayHelper;
import com.talrizo.core.app.AppHost;
import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.BaseActivityTest;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.util.JsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import server.standin.ServerTestCase;

public class PaymentChannelTest extends ServerTestCase {

    /**
     * Key of the stored paid-membership deadline in KeyValueStore. The success path writes 0 when
     * the server reports nothing paid, and -1 is only the test's default for an absent key.
     */
    private static final String DEADLINE = "KEYSC_L_PAYMEMBER_DEADLINE";

    @Test
    public void channelIsPickedByTheBuildsCodeAndInitialisedOnce() throws Exception {
        // Each assertChannel call reruns runAs, so every check sees a freshly built manager.
        assertChannel("tv_yoga_common", "com.pelvadex.tv.app.CommonQrPaymentChannel");
        assertTrue(PaymentChannelManager.getInstance().isStandardChannel());
        assertChannel("DB_sony_pay", "com.pelvadex.tv.app.DangbeiPaymentChannel");
        assertTrue(PaymentChannelManager.getInstance().isSecondaryPlatform());
        assertFalse(PaymentChannelManager.getInstance().isStandardChannel());
        // A code the manager does not recognise falls back to the common QR channel.
        assertChannel("tv_yoga_unknown", "com.pelvadex.tv.app.CommonQrPaymentChannel");
        // A code whose channel class the build lacks gets the fake channel.
        assertChannel("tv_yoga_huawei", FakePaymentChannel.class.getName());
    }

    @Test
    public void launchCreatesTheDeviceOrderThenHandsItToTheChannel() throws Exception {
        // This code yields FakePaymentChannel, which answers a known product with its
        // not-supported toast.
        runAs("tv_yoga_huawei");
        Product year = vipProducts().get(0);
        BaseActivity activity = Robolectric.buildActivity(BaseActivityTest.Screen.class).setup().get();
        PaymentChannel channel = PaymentChannelManager.getInstance().getPaymentChannel();

        // launchPayment first creates the device order on the server and only then hands it to the
        // channel. The fake channel's toast therefore shows that the order step passed.
        channel.launchPayment(activity, (int) year.getId(), year);
        await(() -> "F不支持该功能~".equals(ShadowToast.getTextOfLatestToast()));

        // Id 999 is not among the server's products, so the order step fails with the
        // product-missing toast and the channel is never reached.
        channel.launchPayment(activity, 999, year);
        await(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void orderStaysUnpaidUntilPaidThenTheSuccessPathStoresTheDeadlineAndAnnouncesVip() throws Exception {
        runAs("tv_yoga_common");
        final Product year = vipProducts().get(0);
        final BaseActivity activity = Robolectric.buildActivity(BaseActivityTest.Screen.class).setup().get();
        final PaymentChannel channel = PaymentChannelManager.getInstance().getPaymentChannel();
        final List<String> posted = new ArrayList<String>();
        NotificationCenter.OnEventListener listener = (name, param) -> posted.add(name);
        NotificationCenter.getInstance().addListener(listener, "NOTIFICATION_USER_VIP_UPDATE");

        // Creates the year product's device order directly. Its id is what the poll watches and
        // what the server later marks paid.
        DeviceOrderStatus order = call(l -> PaymentManager.getInstance().requestOrderWithDeviceTV(context, null, (int) year.getId(), 9, l));
        final long orderId = order.getDeviceOrder().getId();
        final AtomicBoolean paid = new AtomicBoolean();
        // The poll's callback runs only once the server reports the order paid. It then takes the
        // success path with a null argument.
        RequestHandle poll = PaymentManager.getInstance().tvQrLoopQueryDeviceOrderStatus(context, orderId, (r, h, c) -> {
            paid.set(true);
            channel.onPaySuccess(activity, null);
        });
        // A success reported before the server knows of a payment announces nothing.
        channel.onPaySuccess(activity, "failed");
        // The 0 deadline written by the rejected success call shows that call has finished.
        await(() -> KeyValueStore.getInstance().getLong(DEADLINE, -1) == 0);
        // Seven seconds of scheduler time let the poll run while the order is still unpaid; it
        // must not report paid.
        idle(7000);
        assertFalse(paid.get());
        assertFalse(MemberPayHelper.isDeadlineValid());
        assertTrue(posted.isEmpty());

        // Once the order is paid on the server, the poll's callback runs onPaySuccess, which
        // stores the new deadline and posts the VIP event.
        server.payments.pay(orderId);
        await(() -> !posted.isEmpty());
        NotificationCenter.getInstance().removeListener(listener);
        // The loop query is cancelled before the test ends so it stops polling.
        poll.cancel();

        assertTrue(MemberPayHelper.isDeadlineValid());
        // The stored deadline must match what PaymentManager computes for a year bought from a 0
        // deadline, within a minute of slack between the two computations.
        assertEquals(PaymentManager.getDeadlineAfterPaying(0, year), KeyValueStore.getInstance().getLong(DEADLINE, 0), 60000);
        // Exactly one event is posted; the rejected success call earlier added none.
        assertEquals(1, posted.size());
    }

    @Test
    public void limitPriceIsUsedOnlyWhenSetAndBelowThePrice() throws Exception {
        runAs("tv_yoga_common");
        List<Product> products = vipProducts();
        // The query also fills the product cache, which holds the same list.
        assertEquals(products, ProductManager.getInstance().getCachedVipTVProducts());
        PaymentChannel channel = PaymentChannelManager.getInstance().getPaymentChannel();
        // Only the first product is sold at its limit price. The other two are refused, as is a
        // limit equal to the price (25 and 25).
        assertTrue(channel.useLimitPrice(products.get(0)));
        assertFalse(channel.useLimitPrice(products.get(1)));
        assertFalse(channel.useLimitPrice(products.get(2)));
        assertFalse(channel.useLimitPrice(JsonUtils.fromJsonString("{\"price\":25,\"limitPrice\":25}", Product.class)));
    }

    private List<Product> vipProducts() throws Exception {
        ProductsResponse response = call(l -> ProductManager.getInstance().queryVipTVProducts(context, Product.CATEGORY_ID_TV_MEMBER, l));
        // The server serves exactly three VIP products, and the tests index into them by position
        // with the year first.
        assertEquals(3, response.getProducts().size());
        return response.getProducts();
    }

    private void assertChannel(String code, String className) throws Exception {
        runAs(code);
        PaymentChannel channel = PaymentChannelManager.getInstance().getPaymentChannel();
        assertEquals(className, channel.getClass().getName());
        // The channel's initialized field is read directly, which works because the test shares
        // its package.
        assertTrue(channel.initialized);
    }

    /** This test's application, as a build of the channel code; the channel is picked again. */
    public static void runAs(final String channelCode) throws Exception {
        set(AppInfo.getInstance(), "application", RuntimeEnvironment.getApplication());
        set(AppInfo.getInstance(), "host", Proxy.newProxyInstance(AppHost.class.getClassLoader(), new Class<?>[]{AppHost.class},
                (proxy, method, args) -> "getChannelCode".equals(method.getName()) ? channelCode : null));
        set(null, "instance", null);
    }

    /**
     * A null target means a static field of PaymentChannelManager. Otherwise the field is looked
     * up on the target's runtime class, so it must be declared there and not on a superclass.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = (target == null ? PaymentChannelManager.class : target.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
