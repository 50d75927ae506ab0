package com.pelvadex.tv.module.exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.res.anim.ViewIds;
import common.core.lib.manager.info.InfoCache;
import common.core.lib.model.response.InfoResponse;

import com.pelvadex.tv.app.ActivityNavigator;
import com.talrizo.core.app.BaseActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.standin.ServerTestCase;

public class ExitAppActivityTest extends ServerTestCase {

    @Test
    public void leavingMainWithALogoutRecommendShowsTheExitPageAndConfirmQuits() throws Exception {
        this.<InfoResponse>call(l -> InfoCache.getInstance().queryTvLogoutRecommends(context, false, 10999, l));
        BaseActivityTest.Screen main = Robolectric.buildActivity(BaseActivityTest.Screen.class).setup().get();

        // what the main screen's Back does
        ActivityNavigator.openExitApp(main, null);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(ExitAppWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.url() + "/campaign/exit.html", web.getStringExtra("web_url"));
        ExitAppWebViewActivity page = Robolectric.buildActivity(ExitAppWebViewActivity.class, web).setup().get();
        page.findViewById(ViewIds.confirm).performClick();
        assertTrue(page.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theNativeScreenShowsTheRecommendsVideoAndPhotoAndCancelStays() throws Exception {
        this.<InfoResponse>call(l -> InfoCache.getInstance().queryTvLogoutRecommends(context, false, 10999, l));
        BaseActivityTest.Screen main = Robolectric.buildActivity(BaseActivityTest.Screen.class).setup().get();
        ExitAppActivity exit = Robolectric.buildActivity(ExitAppActivity.class).setup().get();
        assertNotNull(exit.findViewById(ViewIds.videoView));
        assertNotNull(exit.findViewById(ViewIds.imageView));

        exit.findViewById(ViewIds.cancel).performClick();
        assertTrue(exit.isFinishing());
        assertFalse(main.isFinishing());
    }
}
