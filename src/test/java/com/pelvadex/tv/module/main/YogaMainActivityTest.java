package com.pelvadex.tv.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvadex.tv.app.MainApplication;
import com.pelvadex.tv.module.exit.ExitAppActivity;

import common.core.lib.manager.info.InfoCache;
import common.core.lib.model.response.InfoResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import server.standin.ServerStandIn;
import server.standin.ServerTestCase;

@Config(application = MainApplication.class)
public class YogaMainActivityTest extends ServerTestCase {

    @Test
    public void backOnMainOpensTheExitScreenOverIt() throws Exception {
        server.handle("/info/recommends", c -> {
            JsonObject r = ServerStandIn.ok();
            r.add("recommends", new JsonArray());
            return r;
        });
        this.<InfoResponse>call(l -> InfoCache.getInstance().queryTvLogoutRecommends(context, false, 10999, l));
        YogaMainActivity main = Robolectric.buildActivity(YogaMainActivity.class).setup().get();
        idle(500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(app.yoga.tv.R.id.appContent) instanceof YogaTrainFragment);

        main.onBackPressed();
        Intent exit = shadowOf(main).getNextStartedActivity();
        assertEquals(ExitAppActivity.class.getName(), exit.getComponent().getClassName());
        assertFalse(main.isFinishing());
    }
}
