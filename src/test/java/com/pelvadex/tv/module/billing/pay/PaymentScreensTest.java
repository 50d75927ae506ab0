/*
 * Tests the VIP purchase screens under the common QR channel: YogaPaymemberActivity's price tiles,
 * its login-then-buy flow, and QrPaymentActivity's order polling. openVipPage switches the channel
 * and waits until the page's product query fills the month tile. Prices and remarks come from the
 * three cached VIP products, and one test briefly replaces a cached entry to redraw without a
 * discount. The QR test creates both payment orders through launchPayment, then pays one on the
 * server while the screen is stopped. It then resumes the screen to show that polling follows
 * visibility.
 */
package com.pelvadex.tv.module.billing.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.common.manager.product.ProductManager;
import app.core.common.model.response.ProductsResponse;
import app.res.anim.ViewIds;
import lib.core.base.manager.user.UserManager;
import lib.core.base.model.response.TvLoginResponse;
import lib.tv.common.R;
import shared.core.base.model.Product;

import com.pelvadex.tv.app.PaymentChannelManager;
import com.pelvadex.tv.app.PaymentChannelTest;
import com.pelvadex.tv.module.user.WeChatLoginActivity;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.BaseActivityTest;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.core.util.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.standin.ServerTestCase;

public class PaymentScreensTest extends ServerTestCase {

    @Test
    public void vipPageShowsTheThreeProductsWithDailyAverages() throws Exception {
        final YogaPaymemberActivity page = openVipPage();
        // The year tile shows the limit price rather than the 198 price.
        assertEquals("¥168/年", text(page, ViewIds.one_year));
        // A limit price below the price shows it, with the original price as the remark.
        assertEquals("原价¥198", text(page, ViewIds.one_year_remark));
        assertEquals("¥108/半年", text(page, ViewIds.six_month));
        // Tiles without a discount show a daily average with two decimals: 0.60 for 108 over six
        // months, and 0.83 for 25 over a month.
        assertEquals("日均¥0.60", text(page, ViewIds.six_month_remark));
        assertEquals("¥25/月", text(page, ViewIds.one_month));
        assertEquals("日均¥0.83", text(page, ViewIds.one_month_remark));
        assertEquals("开通会员", text(page, ViewIds.vip_date));
        // Striking the original price through keeps the paint's other flags; a redraw without
        // the discount clears it.
        assertEquals(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG, flags(page, ViewIds.one_year_remark));
        List<Product> cached = ProductManager.getInstance().getCachedVipTVProducts();
        // A year product without a limit price removes the discount. The original entry is put
        // back after the redraw, so the shared cache is left as it was.
        Product year = cached.set(0, JsonUtils.fromJsonString("{\"id\":101,\"price\":198,\"months\":12}", Product.class));
        page.refreshUi();
        idle(100);
        cached.set(0, year);
        // Without the discount, the remark shows the daily average of 198 and the strike-through
        // flag is cleared.
        assertEquals("日均¥0.54", text(page, ViewIds.one_year_remark));
        assertEquals(Paint.ANTI_ALIAS_FLAG, flags(page, ViewIds.one_year_remark));
    }

    @Test
    public void loggedOutTileClickOpensLoginAndBuysThatProductAfterLogin() throws Exception {
        PrefUtils.getPreferences(context).edit().putBoolean("KEYSP_TV_AGREE_PROTOCOL", true).commit();
        final YogaPaymemberActivity page = openVipPage();
        // While logged out, the tile starts only the login screen; the empty queue after it shows
        // that no payment was started yet.
        page.findViewById(ViewIds.six_month_layout).performClick();
        assertEquals(WeChatLoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(page).peekNextStartedActivity() == null);

        TvLoginResponse login = call(l -> UserManager.getInstance().requestTVLogin(context, "13800000002", "123456", l));
        assertTrue(login.isSuccess());
        // Completing the login resumes the pending purchase of the clicked six-month product, id
        // 102 at 108.
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent payment = shadowOf(page).getNextStartedActivity();
        assertEquals(QrPaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(102, JsonUtils.fromJsonString(payment.getStringExtra("PRODUCT_BEAN"), Product.class).getId());
        assertEquals("108", payment.getStringExtra("PRICE"));
    }

    @Test
    public void qrScreenPollsBothOrdersOnlyWhileShownAndShowsTheSuccess() throws Exception {
        PaymentChannelTest.runAs("tv_yoga_common");
        ProductsResponse products = call(l -> ProductManager.getInstance().queryVipTVProducts(context, Product.CATEGORY_ID_TV_MEMBER, l));
        Product year = products.getProducts().get(0);
        BaseActivity screen = Robolectric.buildActivity(BaseActivityTest.Screen.class).setup().get();
        PaymentChannelManager.getInstance().getPaymentChannel().launchPayment(screen, (int) year.getId(), year);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The year product is offered at its limit price, 168.
        assertEquals("168", intent.getStringExtra("PRICE"));

        ActivityController<QrPaymentActivity> controller = Robolectric.buildActivity(QrPaymentActivity.class, intent).setup();
        final QrPaymentActivity qr = controller.get();
        final WebView alipay = (WebView) qr.findViewById(R.id.web_alipay_qr);
        // Both QR codes appear once the orders exist: WeChat's as an image, and Alipay's as a page
        // whose URL ends in its order id.
        await(() -> qr.findViewById(R.id.weixin_qr_layout).getVisibility() == View.VISIBLE && shadowOf(alipay).getLastLoadedUrl() != null);
        assertEquals(View.VISIBLE, qr.findViewById(R.id.webview_alipay_qr).getVisibility());
        assertNotNull(((ImageView) qr.findViewById(R.id.web_weixin_qr)).getDrawable());
        assertEquals("价格: ¥168", ((TextView) qr.findViewById(R.id.price)).getText().toString());
        // This fresh server holds just the two orders, 1 and 2: the page URL names Alipay's.
        String url = shadowOf(alipay).getLastLoadedUrl();
        // The two ids are 1 and 2, so WeChat's order is 3 minus Alipay's; an Alipay URL ending in
        // -1 gives order 2.
        long weChatOrder = 3 - Long.parseLong(url.substring(url.lastIndexOf('-') + 1));

        final List<String> posted = new CopyOnWriteArrayList<String>();
        NotificationCenter.OnEventListener listener = (name, param) -> posted.add(name);
        NotificationCenter.getInstance().addListener(listener, "NOTIFICATION_USER_VIP_UPDATE");
        idle(4000);
        // While stopped, the screen must not notice the payment made meanwhile, so nothing shows
        // and no deadline is stored.
        controller.pause().stop();
        server.payments.pay(weChatOrder);
        idle(4000);
        assertEquals(View.GONE, qr.findViewById(R.id.success_layout).getVisibility());
        assertFalse(MemberPayHelper.isDeadlineValid());

        // Resuming brings polling back; it finds the paid WeChat order, posts the VIP event and
        // stores the deadline.
        controller.start().resume();
        await(() -> !posted.isEmpty());
        NotificationCenter.getInstance().removeListener(listener);
        assertEquals(View.VISIBLE, qr.findViewById(R.id.success_layout).getVisibility());
        assertTrue(MemberPayHelper.isDeadlineValid());
        // After success, a countdown runs before the screen returns on its own.
        await(() -> ((TextView) qr.findViewById(R.id.countDown)).getText().toString().endsWith("秒后自动返回"));
    }

    private YogaPaymemberActivity openVipPage() throws Exception {
        PaymentChannelTest.runAs("tv_yoga_common");
        final YogaPaymemberActivity page = Robolectric.buildActivity(YogaPaymemberActivity.class).setup().get();
        await(() -> text(page, ViewIds.one_month).length() > 0);
        return page;
    }

    private static int flags(YogaPaymemberActivity page, int id) {
        // Only the two flags under test are kept, so other paint flags cannot affect the
        // comparison.
        return ((TextView) page.findViewById(id)).getPaintFlags() & (Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    private static String text(YogaPaymemberActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
