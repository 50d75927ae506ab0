/*
 * Tests the campaign manager. A query caches the activity along with its launch page, default
 * page, login-state, category and web-page settings. Logging in turns the login-state check true.
 * After the server stops, a failed query returns null and the cached activity stays.
 */
package app.core.common.manager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.core.base.bean.response.ActivityResponse;
import lib.core.base.manager.user.UserManager;
import lib.core.base.model.response.TvLoginResponse;

import org.junit.Test;

import server.standin.ServerTestCase;

public class ActivityManagerTest extends ServerTestCase {

    private final ActivityManager activities = ActivityManager.getInstance();

    @Test
    public void theCampaignIsCachedAndAFailedQueryKeepsIt() throws Exception {
        assertTrue(this.<ActivityResponse>call(l -> activities.queryActivity(context, false, l)).isSuccess());

        assertEquals(server.url() + "/campaign/summer.html", activities.getCachedActivity().getActivityUrl());
        // The launch URL is the app's weexWeb route with the server's script URL appended as the
        // url parameter.
        assertEquals("yoga://com.pelvadex.tv/weexWeb?url=" + server.url() + "/campaign/launch.js", activities.getLaunchPage().getUrl());
        assertTrue(activities.hasDefaultPage());
        // The check is false here because no user has logged in yet.
        assertFalse(activities.hasLoginState());
        assertFalse(activities.hasCustomCategory());
        assertEquals(server.url() + "/campaign/feature_desc.html", activities.getWebPage().getDescUrl());

        this.<TvLoginResponse>call(l -> UserManager.getInstance().requestTVLogin(context, "13800000002", "123456", l));
        // The same cached campaign now reports login state, so the check depends on the session
        // made by the TV login above.
        assertTrue(activities.hasLoginState());

        server.stop();
        // This query, with true, fails with null and leaves the earlier cache untouched.
        assertNull(this.<ActivityResponse>call(l -> activities.queryActivity(context, true, l)));
        assertEquals(server.url() + "/campaign/summer.html", activities.getCachedActivity().getActivityUrl());
    }
}
