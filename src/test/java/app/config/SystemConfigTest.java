/*
 * Tests the system configuration. One test runs a config update against the test server, counts
 * the update notifications the listener receives, and checks that the singleton manager and a
 * newly built manager report the same values. The other test parses version info from JSON and
 * checks when an upgrade is offered and when it is forced.
 */
package app.config;

import static app.model.AppVersionInfo.needForceUpgrade;
import static app.model.AppVersionInfo.needUpgrade;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.model.AppVersionInfo;
import app.model.SystemConfig;

import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.util.JsonUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import server.standin.ServerTestCase;

public class SystemConfigTest extends ServerTestCase {

    @Test
    public void updateThroughTheServerReplacesTheConfigKeepsItAndPostsTheUpdate() throws Exception {
        final List<String> posted = new ArrayList<String>();
        NotificationCenter.OnEventListener listener = (name, param) -> posted.add(name);
        // The listener is added just before the request and removed right after it, so the posted
        // list counts only this update and the listener does not stay on the shared notification
        // center.
        NotificationCenter.getInstance().addListener(listener, "NOTIFICATION_SYSTEM_CONFIG_UPDATE");
        SystemConfig answer = call(l -> SystemConfigManager.getInstance().requestUpdateSystemConfig(context,
                "203.0.113.10", "api.service.example", l));
        NotificationCenter.getInstance().removeListener(listener);

        assertTrue(answer.isSuccess());
        assertEquals(1, posted.size());
        // A new manager reads what the update stored.
        SystemConfigManager stored = new SystemConfigManager();
        stored.init(context);
        // Both managers get the same checks: the singleton holds the answer in memory, and the new
        // one has only what init read back, so any value the update failed to store fails on the
        // second pass.
        for (SystemConfigManager config : new SystemConfigManager[]{SystemConfigManager.getInstance(), stored}) {
            assertEquals(server.url() + "/terms/user.html", config.getUserProtocolUrl());
            assertEquals(5000, config.getAdBootTime());
            assertTrue(config.isShowPtP());
            assertFalse(config.isExitNb());
            AppVersionInfo version = config.getAppVersionInfo(context);
            // The server's version is newer than 1.0.0, so an upgrade is offered, but 1.0.0 is not
            // below the lowest allowed version, so the upgrade is not forced.
            assertTrue(needUpgrade(version, "1.0.0"));
            assertFalse(needForceUpgrade(version, "1.0.0"));
        }
    }

    @Test
    public void upgradeIsOfferedForANewerVersionAndForcedBelowTheLowestAllowed() {
        AppVersionInfo info = JsonUtils.fromJsonString("{\"version\":\"2.10.0\",\"minVersion\":\"2.2\"}", AppVersionInfo.class);
        // Version 2.9.5 must count as older than 2.10.0, so the parts compare as numbers, 9 < 10,
        // and not as text, where "9" would sort after "1".
        assertTrue(needUpgrade(info, "2.9.5"));
        assertFalse(needUpgrade(info, "2.10.0"));
        assertFalse(needUpgrade(info, "2.10.1"));
        assertTrue(needForceUpgrade(info, "2.1.9"));
        // 2.2 equals minVersion exactly, so it is allowed, while 2.1.9 is below it and the upgrade
        // is forced.
        assertFalse(needForceUpgrade(info, "2.2"));
        // With no version info, no upgrade is offered.
        assertFalse(needUpgrade(null, "1.0"));
    }
}
