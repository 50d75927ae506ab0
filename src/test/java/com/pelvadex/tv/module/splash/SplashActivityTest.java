package com.pelvadex.tv.module.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.config.SystemConfigManager;
import app.model.SystemConfig;
import app.res.anim.ViewIds;
import lib.core.base.manager.user.UserManager;
import lib.core.base.model.response.TvLoginResponse;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvadex.tv.app.MainApplication;
import com.pelvadex.tv.module.main.YogaMainActivity;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.standin.ServerStandIn;
import server.standin.ServerTestCase;

@Config(application = MainApplication.class)
public class SplashActivityTest extends ServerTestCase {

    /**
     * This returns whichever fragment currently fills the content container, the consent fragment
     * or the splash fragment.
     */
    private Fragment shown(SplashActivity splash) {
        return splash.getSupportFragmentManager().findFragmentById(ViewIds.appContent);
    }

    /**
     * commit stores synchronously, so the flag is in place before the splash activity reads it.
     */
    private void agreeBefore() {
        PrefUtils.getPreferences(context).edit().putBoolean("KEYSP_TV_AGREE_PRIVACY_TERMS", true).commit();
    }

    @Test
    public void firstStartAsksConsentAndAgreeingOpensMain() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(200);
        // With no stored consent, the consent fragment is shown first.
        assertTrue(shown(splash) instanceof SplashPrivacyTermsFragment);

        splash.findViewById(ViewIds.agree).performClick();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(YogaMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(PrefUtils.getPreferences(context).getBoolean("KEYSP_TV_AGREE_PRIVACY_TERMS", false));
    }

    @Test
    public void withoutAnAdTheLogoPlaysThenMainOpensOnce() throws Exception {
        agreeBefore();
        // An empty advers list makes the splash play the logo without an ad.
        server.handle("/adv/query", c -> {
            JsonObject r = ServerStandIn.ok();
            r.add("advers", new JsonArray());
            return r;
        });
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> shown(splash) instanceof SplashFragment);
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);

        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(YogaMainActivity.class.getName(), main.getComponent().getClassName());
        // Three more seconds of looper time with no further start show that the main activity
        // opens only once.
        idle(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void theOwnAdShowsWithItsCountdownAKeyOpensItsLandingThenMainOpens() throws Exception {
        agreeBefore();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        await(() -> splash.findViewById(ViewIds.advContent).getVisibility() == View.VISIBLE);
        assertTrue(((LazyLoadingImageView) splash.findViewById(ViewIds.advView)).isLoaded());
        // The countdown label gets text once the countdown runs.
        await(() -> ((TextView) splash.findViewById(ViewIds.timeLeft)).getText().length() > 0);

        // DPAD_UP opens the ad's landing page, passed in the web_url extra.
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        Intent landing = shadowOf(splash).getNextStartedActivity();
        assertEquals(server.url() + "/campaign/summer.html", landing.getStringExtra("web_url"));
        // Pausing and resuming stands for coming back from the landing page, after which the main
        // activity opens.
        controller.pause().resume();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(YogaMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoginDuringTheSplashOpensMainAtOnceAndOnlyOnce() throws Exception {
        agreeBefore();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(200);
        // Posting the login notification is expected to open the main activity without waiting for
        // the splash to end.
        NotificationCenter.getInstance().postNotification("NOTIFICATION_LOGIN", null);
        idle(100);
        assertEquals(YogaMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Eight seconds of looper time cover the normal splash end, and no second start is
        // allowed.
        idle(8000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void newerServerVersionPromptsUpgradeOnTheLiveScreen() throws Exception {
        agreeBefore();
        this.<TvLoginResponse>call(l -> UserManager.getInstance().requestTVLogin(context, "13800000002", "123456", l));
        this.<SystemConfig>call(l -> SystemConfigManager.getInstance().requestUpdateSystemConfig(context, null, null, l));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The main activity is built so that it is the live screen for the dialog.
        YogaMainActivity main = Robolectric.buildActivity(YogaMainActivity.class).setup().get();

        splash.checkUpgrade(0);
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog is expected to sit on the main activity, not on the splash.
        assertSame(main, ((ContextWrapper) dialog.getContext()).getBaseContext());
        assertEquals("新版本：训练计划更清晰，播放更流畅。", ((TextView) dialog.findViewById(ViewIds.text)).getText().toString());
    }
}
