package com.pelvadex.tv.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.FrameLayout;

import app.res.anim.ViewIds;
import lib.core.base.manager.user.UserManager;
import lib.core.base.model.response.TvLoginResponse;

import com.pelvadex.tv.module.weex.CommonWeexActivity;
import com.talrizo.weex.module.WXJSBridge;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import server.standin.ServerTestCase;

public class WeexPageTest extends ServerTestCase {

    @Test
    public void pageRendersItsUrlForwardsPauseAndResumeAndTellsScriptTheUser() throws Exception {
        Intent intent = new Intent(context, CommonWeexActivity.class).putExtra("url", server.url() + "/weex/page.js");
        ActivityController<CommonWeexActivity> controller = Robolectric.buildActivity(CommonWeexActivity.class, intent).setup();
        final CommonWeexActivity page = controller.get();
        // The renderer reports its view, which the page puts into its root.
        await(() -> ((FrameLayout) page.findViewById(ViewIds.weexRoot)).getChildCount() == 1);

        controller.pause().resume();
        assertEquals(Arrays.asList("resume", "pause", "resume"), ((BaseActivityTvWeex) page).weexInstance.firedGlobalEvents);

        this.<TvLoginResponse>call(l -> UserManager.getInstance().requestTVLogin(context, "13800000002", "123456", l));
        assertEquals("2", new WXJSBridge().getUserId());
    }
}
