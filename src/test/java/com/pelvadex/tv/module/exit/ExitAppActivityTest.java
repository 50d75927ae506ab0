/*
 * Drives the main screen's exit flow against the test server. backOnMain loads the logout
 * recommends into InfoCache, opens YogaMainActivity, presses Back and returns the intent that the
 * main screen started. The first cached recommend decides which screen that intent targets. With a
 * page URL, the test opens ExitAppWebViewActivity, and Confirm there finishes both the page and
 * the main activity. Without one, ExitAppActivity shows a video and a photo, and Cancel finishes
 * only itself.
 */
package com.pelvadex.tv.module.exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.res.anim.ViewIds;
import common.core.lib.manager.info.InfoCache;
import common.core.lib.model.Recommend;
import common.core.lib.model.response.InfoResponse;

import com.pelvadex.tv.app.MainApplication;
import com.pelvadex.tv.module.main.YogaMainActivity;
import com.talrizo.core.util.JsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import server.standin.ServerTestCase;

@Config(application = MainApplication.class)
public class ExitAppActivityTest extends ServerTestCase {

    /**
     * Kept so that a test can check, after acting on the exit screen, whether the main activity
     * was finished too.
     */
    private YogaMainActivity main;

    /** Main with the logout recommends the splash fetched (the stand-in's one has a page URL). */
    private Intent backOnMain(boolean withUrl) throws Exception {
        this.<InfoResponse>call(l -> InfoCache.getInstance().queryTvLogoutRecommends(context, false, 10999, l));
        if (!withUrl) {
            // Replaces the first cached recommend with one that has only a photo and a video, so
            // the Back press has no page URL to route to.
            InfoCache.getInstance().getTvLogoutRecommends().set(0, JsonUtils.fromJsonString("{\"photo\":\"ft-info/exit_1.jpg\",\"video\":\""
                    + server.url() + "/media/exit_11.mp4\"}", Recommend.class));
        }
        main = Robolectric.buildActivity(YogaMainActivity.class).setup().get();
        main.onBackPressed();
        // Read after Back is handled, so the returned intent is the one the test builds its exit
        // activity from.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void backOnMainWithAWebRecommendShowsItsExitPageAndConfirmQuits() throws Exception {
        Intent web = backOnMain(true);
        assertEquals(server.url() + "/campaign/exit.html", web.getStringExtra("web_url"));
        ExitAppWebViewActivity page = Robolectric.buildActivity(ExitAppWebViewActivity.class, web).setup().get();
        page.findViewById(ViewIds.confirm).performClick();
        assertTrue(page.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutAUrlTheNativeScreenShowsVideoAndPhotoAndCancelReturnsToMain() throws Exception {
        ExitAppActivity exit = Robolectric.buildActivity(ExitAppActivity.class, backOnMain(false)).setup().get();
        assertNotNull(exit.findViewById(ViewIds.videoView));
        assertNotNull(exit.findViewById(ViewIds.imageView));

        exit.findViewById(ViewIds.cancel).performClick();
        assertTrue(exit.isFinishing());
        assertFalse(main.isFinishing());
    }
}
