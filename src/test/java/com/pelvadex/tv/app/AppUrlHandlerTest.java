/*
 * Drives AppUrlHandler and WebViewActivity against the test server. Each test opens a
 * WebViewActivity page on a server URL, feeds it app-scheme or web links, and checks which screen
 * the page starts and with which extras. The web view's client is reached through its Robolectric
 * shadow, so the override path runs as a link click would. Routes that depend on config, channel
 * or login set those first: the system config is fetched, the payment channel is switched through
 * PaymentChannelTest.runAs, and a TV login is made through UserManager before the links that need
 * it.
 */
package com.pelvadex.tv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import app.config.SystemConfigManager;
import app.model.SystemConfig;
import app.res.anim.ViewIds;
import lib.core.base.manager.user.UserManager;
import lib.core.base.model.response.TvLoginResponse;

import com.pelvadex.tv.module.billing.pay.QrPaymentActivity;
import com.pelvadex.tv.module.billing.pay.YogaPaymemberActivity;
import com.pelvadex.tv.module.meditation.detail.YogaMeditationPreviewActivity;
import com.pelvadex.tv.module.program.detail.YogaProgramPreviewActivity;
import com.pelvadex.tv.module.user.WeChatLoginActivity;
import com.pelvadex.tv.module.webview.WebViewActivity;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.core.util.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.standin.ServerTestCase;

public class AppUrlHandlerTest extends ServerTestCase {

    /**
     * Scheme and host shared by every app link in these tests; each route appends its path and
     * query to it.
     */
    private static final String APP = "yoga://com.pelvadex.tv";

    @Test
    public void pageLoadsItsUrlAndAVipLinkOpensTheVipPage() throws Exception {
        // Past the first day, the native VIP page opens whatever launch page a campaign query cached.
        PrefUtils.getPreferences(context).edit().putLong("KEYSC_L_TV_FIRST_LAUNCH", 1L).commit();
        WebViewActivity page = page(server.url() + "/pages/a.html");
        WebView web = page.findViewById(ViewIds.webview);
        // The page loads exactly the URL it was given in its web_url extra.
        assertEquals(server.url() + "/pages/a.html", shadowOf(web).getLastLoadedUrl());

        // A true return means the client handled the app link itself instead of letting the web
        // view load it. The VIP screen is then started from the page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, APP + "/paymember"));
        awaitStarted(page, YogaPaymemberActivity.class);
    }

    @Test
    public void campaignDeepLinkLoadsTheCampaignPage() throws Exception {
        // This is a view intent with no web_url extra, so the page must map the link's path to a
        // server page. The test waits for that load instead of asserting right after setup.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(APP + "/campaign"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, link).setup().get();
        final WebView web = page.findViewById(ViewIds.webview);
        await(() -> (server.url() + "/campaign/summer.html").equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void routesReachTheirScreensAndUnsupportedOnesSaySo() throws Exception {
        // The free-program rule depends on the system config, so the channel is fixed and the
        // config fetched before any route is opened.
        PaymentChannelTest.runAs("tv_yoga_common");
        this.<SystemConfig>call(l -> SystemConfigManager.getInstance().requestUpdateSystemConfig(context, "203.0.113.10", "api.service.example", l));
        WebViewActivity page = page(server.url() + "/pages/a.html");

        // A free program under the config's free channel opens its free preview.
        assertTrue(AppUrlHandler.openUrl(page, APP + "/program?id=2"));
        assertTrue(awaitStarted(page, YogaProgramPreviewActivity.class).getBooleanExtra("KEY_B_FREE_PROGRAM", false));
        assertTrue(AppUrlHandler.openUrl(page, APP + "/meditation?id=1"));
        assertEquals(1, awaitStarted(page, YogaMeditationPreviewActivity.class).getIntExtra("KEY_I_MEDITATION_ID", 0));
        // The target URL is encoded so that its slashes and colon travel as one parameter value.
        // The new page receives it decoded in its web_url extra.
        assertTrue(AppUrlHandler.openUrl(page, APP + "/newWebPage?url=" + Uri.encode(server.url() + "/pages/b.html")));
        assertEquals(server.url() + "/pages/b.html", awaitStarted(page, WebViewActivity.class).getStringExtra("web_url"));
        // A plain https link is not an app route, but it still opens in a new WebViewActivity with
        // the link as its URL.
        assertTrue(AppUrlHandler.openUrl(page, "https://www.example.com/c.html"));
        assertEquals("https://www.example.com/c.html", awaitStarted(page, WebViewActivity.class).getStringExtra("web_url"));

        // An unknown route returns false and shows the unsupported-version toast instead of
        // starting anything.
        assertFalse(AppUrlHandler.openUrl(page, APP + "/topic?id=1"));
        assertEquals("当前版本不支持，请关注下载最新版", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payLinkLogsInFirstThenGoesToThePaymentChannel() throws Exception {
        PaymentChannelTest.runAs("tv_yoga_common");
        // The agreement flag is stored before the page opens. With it set, the logged-out pay link
        // starts WeChatLoginActivity.
        PrefUtils.getPreferences(context).edit().putBoolean("KEYSP_TV_AGREE_PROTOCOL", true).commit();
        WebViewActivity page = page(server.url() + "/pages/a.html");

        assertTrue(AppUrlHandler.openUrl(page, APP + "/pay?pid=103"));
        // The login screen carries the product id from the pid query, 103, as a long PRODUCT_ID
        // extra.
        assertEquals(103, awaitStarted(page, WeChatLoginActivity.class).getLongExtra("PRODUCT_ID", 0));

        this.<TvLoginResponse>call(l -> UserManager.getInstance().requestTVLogin(context, "13800000002", "123456", l));
        // After a TV login, the same link skips login and goes to the common channel's QR payment
        // screen.
        assertTrue(AppUrlHandler.openUrl(page, APP + "/pay?pid=103"));
        awaitStarted(page, QrPaymentActivity.class);
    }

    @Test
    public void followLinkFollowsAUserNotYetSeen() throws Exception {
        this.<TvLoginResponse>call(l -> UserManager.getInstance().requestTVLogin(context, "13800000002", "123456", l));
        WebViewActivity page = page(server.url() + "/pages/a.html");

        // The result of openUrl is not checked. The test waits for the success toast, then
        // serialises the cached state of user 2001 to JSON and looks for the followed flag.
        AppUrlHandler.openUrl(page, APP + "/follow?id=2001");
        await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(JsonUtils.toJson(UserManager.getInstance().getCachedUserState(2001)).contains("\"followed\":true"));
    }

    /**
     * Builds a WebViewActivity through its full setup, with the URL in the web_url extra as the
     * app's own launches pass it.
     */
    private WebViewActivity page(String url) {
        Intent intent = new Intent(context, WebViewActivity.class).putExtra("web_url", url);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** Waits until the activity starts the screen, and gives the intent it started it with. */
    private Intent awaitStarted(final Activity from, final Class<?> screen) throws Exception {
        // A one-slot array lets the lambda record the match, because a lambda can only capture
        // effectively final locals.
        final Intent[] found = new Intent[1];
        await(() -> {
            // Each pass drains every queued start, so starts of other screens are discarded and
            // the last match wins. If nothing matches, the loop ends on the empty queue and await
            // checks again.
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                // Intents without a component, such as implicit ones, are skipped.
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
