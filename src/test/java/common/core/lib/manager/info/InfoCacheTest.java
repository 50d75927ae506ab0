package common.core.lib.manager.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.core.base.logic.adv.AdvManager;
import common.core.lib.model.response.InfoResponse;

import org.junit.Test;

import server.standin.ServerTestCase;

public class InfoCacheTest extends ServerTestCase {

    private final InfoCache info = InfoCache.getInstance();

    @Test
    public void startUpQueriesFillRecommendsAdsAndEntryAndClicksAreRemembered() throws Exception {
        this.<InfoResponse>call(l -> info.queryMainAds4YogaTv(context, l));
        this.<InfoResponse>call(l -> info.queryEntry4YogaTv(context, l));
        this.<InfoResponse>call(l -> info.queryTvLogoutRecommends(context, false, 10999, l));
        info.queryRecommends(context);
        final AdvManager adverts = AdvManager.getInstance();
        // Polls until recommends and both adverts from AdvManager are set, since these are filled
        // without a listener the test can wait on.
        await(() -> info.getTvRecommends() != null && adverts.getPreAdvert() != null && adverts.getAfterAdvert() != null);

        assertEquals(server.url() + "/app/yoga-tv.apk", info.getFullScreenAdv().getUrl());
        assertEquals(server.url() + "/media/adv_pre.mp4", adverts.getPreAdvert().getVideoUrl());
        assertEquals(server.url() + "/media/adv_after.jpg", adverts.getAfterAdvert().getImageUrl());
        assertTrue(info.getAppUpdateInfo().isDownloadApk());
        assertEquals(server.url() + "/media/exit_11.mp4", info.getTvLogoutRecommends().get(0).getVideo());
        assertEquals(2, info.getTvRecommends().size());
        assertFalse(info.isRecommendRead(2));
        // Recording a click on recommend 2 makes it read.
        info.recordRecommendClick(context, 2);
        assertTrue(info.isRecommendRead(2));

        server.stop();
        // With the server stopped, the listener gets null and the logout recommends still hold one
        // entry.
        assertNull(this.<InfoResponse>call(l -> info.queryTvLogoutRecommends(context, true, 10999, l)));
        assertEquals(1, info.getTvLogoutRecommends().size());
    }
}
