/*
 * Runs each vendor payment channel that PaymentChannelManager builds for a channel code, paying
 * the one-month product, and checks what reaches the vendor SDK, cashier screen or server. pay
 * switches the code with PaymentChannelTest.runAs, builds a fresh screen and launches the payment
 * on it; started takes the next intent that screen starts. The vendor SDK classes expose hooks
 * that record the last price or payment and that set sign-in or paid state, and each test resets
 * the hooks it sets. Server orders count up from 1 within a test, so trade numbers such as TV4
 * follow the number of orders made so far.
 */
package com.pelvadex.tv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import shared.core.base.model.Product;

import com.bestv.ott.pay.apppay.BestvAppPayManager;
import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.konka.tvpay.KKPayClient;
import com.lenovo.stv.payment.lepay.LenovoPayment;
import com.obrilor.sdk.api.FunSdkHelper;
import com.pelvadex.tv.common.R;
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
        // The Ali SDK receives the price in fen as a string, so 19.9 yuan becomes 1990.
        pay("tv_yoga_ali", MONTH);
        await(() -> "1990".equals(AppPaySDK.getLastPriceForTest()));
        // BesTV pays only after its auth step, so the hook marks auth done and is reset
        // afterwards.
        BestvAppPayManager.setAuthDoneForTest(true);
        pay("tv_yoga_bestv", MONTH);
        await(() -> "1990".equals(BestvAppPayManager.getLastPriceForTest()));
        BestvAppPayManager.setAuthDoneForTest(false);
        // Xgimi's own screen shows the pay QR and scans its key, which stays unpaid.
        Intent jimi = started(pay("tv_yoga_jimi", MONTH));
        // The price can be checked at once because started already waited for the Xgimi screen to
        // launch.
        assertEquals("1990", XgimiPaySdk.getLastPriceForTest());
        JimiPaymentActivity scan = Robolectric.buildActivity(JimiPaymentActivity.class, jimi).setup().get();
        // The screen still showing with its success layout hidden means the scanned key was found
        // unpaid.
        assertTrue(!scan.isFinishing() && scan.findViewById(R.id.success_layout).getVisibility() == View.GONE);

        // Huan opens its own cashier screen, which carries the price in fen and the server's trade
        // number.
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
        // Each failure report is recorded as productId:channelId:status, and the route answers
        // with a plain ok.
        server.handle("/pay/result", c -> {
            reports.add(c.param("productId") + ":" + c.param("channelId") + ":" + c.param("status"));
            return ServerStandIn.ok();
        });
        pay("tv_yoga_ali", MONTH);
        // Ali's unpaid answer is reported with channel 4 and status 3. The report's product field
        // here is 1, and 2 for Kukai below, not MONTH's id 103.
        await(() -> reports.contains("1:4:3"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        pay("tv_yoga_kukai", MONTH);
        await(() -> reports.contains("2:14:3"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        // While signed out, Le's SDK fails the launch with the not-logged-in toast. Once the hook
        // signs in, the SDK answers with a cancel.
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
        // Dangbei starts its cashier for a result with request code 1001, the price in yuan as
        // given, and the DB_znds_pay channel name.
        PaymentChannelManager.getInstance().getPaymentChannel().launchPayment(page, (int) MONTH.getId(), MONTH);
        await(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        assertEquals("19.9", started.intent.getStringExtra("Pprice"));
        assertEquals("DB_znds_pay", started.intent.getStringExtra("Pchannel"));

        // The paid hook is on only while this cashier is built, so its result reports paid and
        // later cashiers do not.
        DangBeiPayActivity.setPaidForTest(true);
        DangBeiPayActivity cashier = Robolectric.buildActivity(DangBeiPayActivity.class, started.intent).setup().get();
        DangBeiPayActivity.setPaidForTest(false);
        final List<String> posted = new CopyOnWriteArrayList<String>();
        NotificationCenter.OnEventListener listener = (name, param) -> posted.add(name);
        NotificationCenter.getInstance().addListener(listener, "NOTIFICATION_USER_VIP_UPDATE");
        // The vendor's word alone changes nothing until the server knows the order paid.
        shadowOf(page).receiveResult(started.intent, shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());
        // Four seconds of verification, with no payment on the server, post nothing.
        idle(4000);
        assertTrue(posted.isEmpty());
        // Order 1 is the only order in this test: the one the Dangbei launch created.
        server.payments.pay(1);
        await(() -> !posted.isEmpty());
        NotificationCenter.getInstance().removeListener(listener);
        // Back on the page, the device's paid deadline is read again.
        controller.pause().resume();
        // The deadline check has to wait, because it is read again only after the page resumes.
        await(MemberPayHelper::isDeadlineValid);
    }

    @Test
    public void vendorsPaidInYuanGetTheServersTradeAndAnUnpaidAnswerChangesNothing() throws Exception {
        final List<String> posted = new CopyOnWriteArrayList<String>();
        NotificationCenter.OnEventListener listener = (name, param) -> posted.add(name);
        NotificationCenter.getInstance().addListener(listener, "NOTIFICATION_USER_VIP_UPDATE");
        Intent domy = started(pay("tv_yoga_domy", MONTH));
        // DOMY's cashier is an action intent that carries the amount in yuan and a sign token from
        // the server.
        assertEquals("com.hiveview.pay.cashpay 19.9 sign-1", domy.getAction() + " " + domy.getStringExtra("cashAmt") + " " + domy.getStringExtra("token"));
        // Without Hisense's payment app its market page opens, before any order.
        assertEquals("himarket://details?id=com.hisense.hitv.payment", started(pay("tv_yoga_haixin", MONTH)).getDataString());
        // Registering the package lets the next Hisense launch create an order. That order is TV2,
        // because DOMY took TV1.
        shadowOf(context.getPackageManager()).addPackage("com.hisense.hitv.payment");
        Intent hisense = started(pay("tv_yoga_haixin", MONTH));
        assertEquals("TV2 19.9", hisense.getStringExtra("tradeNum") + " " + hisense.getStringExtra("goodsPrice"));
        pay("tv_yoga_konka", MONTH);
        // Konka's and Lenovo's SDKs record the trade number and the yuan price joined by a colon.
        await(() -> "TV3:19.9".equals(KKPayClient.getLastPaymentForTest()));
        pay("tv_yoga_lenovo", MONTH);
        await(() -> "TV4:19.9".equals(LenovoPayment.getLastPaymentForTest()));
        // FunTV needs a signed-in user. The hook is cleared afterwards, so the last pay call below
        // fails its login.
        FunSdkHelper.setSignedInForTest("fun-user");
        pay("tv_yoga_fun", MONTH);
        await(() -> "TV5:19.9".equals(FunSdkHelper.getLastPaymentForTest()));
        FunSdkHelper.setSignedInForTest(null);

        // The second Dangbei code carries the server's order number (TV6) and the DBAL channel in
        // its cashier intent.
        PaymentChannelTest.runAs("tv_yoga_dangbei2");
        final YogaPaymemberActivity page = Robolectric.buildActivity(YogaPaymemberActivity.class).setup().get();
        PaymentChannelManager.getInstance().getPaymentChannel().launchPayment(page, (int) MONTH.getId(), MONTH);
        Intent dangbei = started(page);
        assertEquals("DBAL 19.9 TV6", dangbei.getStringExtra("Pchannel") + " " + dangbei.getStringExtra("Pprice") + " " + dangbei.getStringExtra("order"));
        DangBeiPayActivity unpaid = Robolectric.buildActivity(DangBeiPayActivity.class, dangbei).setup().get();
        // The cashier built without the paid hook returns an unpaid result, which posts no VIP
        // event.
        shadowOf(page).receiveResult(dangbei, shadowOf(unpaid).getResultCode(), shadowOf(unpaid).getResultIntent());
        idle(2000);
        assertTrue(posted.isEmpty());

        // Jianguo's own screen draws both QR codes and polls the order until the server knows it paid.
        Intent jianguo = started(pay("tv_yoga_holatek", MONTH));
        // Jianguo gets the price formatted with two decimals and the server's Alipay QR link for
        // order 7.
        assertEquals("19.90 https://qr.alipay.example/TV7", jianguo.getStringExtra("PRICE") + " " + jianguo.getStringExtra("ALIPAY_QRCODE"));
        final JianguoPaymentActivity qr = Robolectric.buildActivity(JianguoPaymentActivity.class, jianguo).setup().get();
        assertNotNull(((ImageView) qr.findViewById(R.id.web_alipay_qr)).getDrawable());
        assertNotNull(((ImageView) qr.findViewById(R.id.web_weixin_qr)).getDrawable());
        // While the order is unpaid, four seconds of polling leave the success layout hidden.
        idle(4000);
        assertEquals(View.GONE, qr.findViewById(R.id.success_layout).getVisibility());
        server.payments.pay(7);
        // The listener was registered at the start, so seeing its first event here shows nothing
        // earlier posted one.
        await(() -> !posted.isEmpty() && qr.findViewById(R.id.success_layout).getVisibility() == View.VISIBLE);
        NotificationCenter.getInstance().removeListener(listener);
        // Signed out, the SDK's login fails and its message shows.
        pay("tv_yoga_fun", MONTH);
        awaitToast("未登录");
    }

    /**
     * Waits for the screen's first started intent and removes it from the queue, so the next call
     * sees the intent after it.
     */
    private Intent started(final BaseActivity screen) throws Exception {
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Each call builds a new screen, so each vendor's starts are read from that screen's own
     * queue.
     */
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
