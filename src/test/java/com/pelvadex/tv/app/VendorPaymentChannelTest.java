package com.pelvadex.tv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import shared.core.base.model.Product;

import com.bestv.ott.pay.apppay.BestvAppPayManager;
import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.letv.tvos.intermodal.LeIntermodalSdk;
import com.pelvadex.tv.module.billing.pay.MemberPayHelper;
import com.pelvadex.tv.module.billing.pay.YogaPaymemberActivity;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.BaseActivityTest;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.tv.huan.HuanPayActivity;
import com.xgimi.pay.XgimiPaySdk;
import com.yunos.tv.apppaysdk.business.AppPaySDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.standin.ServerStandIn;
import server.standin.ServerTestCase;

/** Each vendor channel as PaymentChannelManager builds it for its code, paying one product. */
public class VendorPaymentChannelTest extends ServerTestCase {

    /** 19.90 is 19.899… as a double: the vendors that take fen must get 1990. */
    private static final Product MONTH = JsonUtils.fromJsonString("{\"id\":103,\"name\":\"1个月\",\"price\":19.9,\"months\":1}", Product.class);

    @Test
    public void vendorsThatTakeFenGetTheRoundedAmount() throws Exception {
        pay("tv_yoga_ali", MONTH);
        await(() -> "1990".equals(AppPaySDK.getLastPriceForTest()));
        BestvAppPayManager.setAuthDoneForTest(true);
        pay("tv_yoga_bestv", MONTH);
        await(() -> "1990".equals(BestvAppPayManager.getLastPriceForTest()));
        BestvAppPayManager.setAuthDoneForTest(false);
        pay("tv_yoga_jimi", MONTH);
        await(() -> "1990".equals(XgimiPaySdk.getLastPriceForTest()));

        final BaseActivity huan = pay("tv_yoga_tvhuan", MONTH);
        await(() -> shadowOf(huan).peekNextStartedActivity() != null);
        Intent cashier = shadowOf(huan).getNextStartedActivity();
        assertEquals(HuanPayActivity.class.getName(), cashier.getComponent().getClassName());
        assertEquals("1990", cashier.getStringExtra("productPrice"));
        // The server step's trade number of this fresh server's fourth order.
        assertEquals("TV4", cashier.getStringExtra("appSerialNo"));
        assertNotNull(cashier.getStringExtra("termUnitParam"));
    }

    @Test
    public void unpaidVendorAnswersReachTheFailureReport() throws Exception {
        final List<String> reports = new CopyOnWriteArrayList<String>();
        server.handle("/pay/result", c -> {
            reports.add(c.param("productId") + ":" + c.param("channelId") + ":" + c.param("status"));
            return ServerStandIn.ok();
        });
        pay("tv_yoga_ali", MONTH);
        await(() -> reports.contains("1:4:3"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        pay("tv_yoga_kukai", MONTH);
        await(() -> reports.contains("2:14:3"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        pay("tv_yoga_leshi", MONTH);
        awaitToast("未登录");
        LeIntermodalSdk.setSignedInForTest(true);
        pay("tv_yoga_leshi", MONTH);
        awaitToast("取消支付");
        LeIntermodalSdk.setSignedInForTest(false);
    }

    @Test
    public void dangbeiPaidResultIsVerifiedWithTheServerAndUpdatesVip() throws Exception {
        PaymentChannelTest.runAs("tv_yoga_dangbei");
        ActivityController<YogaPaymemberActivity> controller = Robolectric.buildActivity(YogaPaymemberActivity.class).setup();
        final YogaPaymemberActivity page = controller.get();
        PaymentChannelManager.getInstance().getPaymentChannel().launchPayment(page, (int) MONTH.getId(), MONTH);
        await(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        assertEquals("19.9", started.intent.getStringExtra("Pprice"));
        assertEquals("DB_znds_pay", started.intent.getStringExtra("Pchannel"));

        DangBeiPayActivity.setPaidForTest(true);
        DangBeiPayActivity cashier = Robolectric.buildActivity(DangBeiPayActivity.class, started.intent).setup().get();
        DangBeiPayActivity.setPaidForTest(false);
        final List<String> posted = new CopyOnWriteArrayList<String>();
        NotificationCenter.OnEventListener listener = (name, param) -> posted.add(name);
        NotificationCenter.getInstance().addListener(listener, "NOTIFICATION_USER_VIP_UPDATE");
        // The vendor's word alone changes nothing until the server knows the order paid.
        shadowOf(page).receiveResult(started.intent, shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());
        idle(4000);
        assertTrue(posted.isEmpty());
        server.payments.pay(1);
        await(() -> !posted.isEmpty());
        NotificationCenter.getInstance().removeListener(listener);
        // Back on the page, the device's paid deadline is read again.
        controller.pause().resume();
        await(MemberPayHelper::isDeadlineValid);
    }

    private BaseActivity pay(String channelCode, Product product) throws Exception {
        PaymentChannelTest.runAs(channelCode);
        BaseActivity screen = Robolectric.buildActivity(BaseActivityTest.Screen.class).setup().get();
        PaymentChannelManager.getInstance().getPaymentChannel().launchPayment(screen, (int) product.getId(), product);
        return screen;
    }

    private void awaitToast(final String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
