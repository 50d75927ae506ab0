/*
 * Tests the CDN manager with the test server. After loading the system config and initialising the
 * manager, it queries videos and programs, then checks the cached video URLs, which programs
 * report HD, and how choosing a CDN rewrites video URLs. Once the server stops, a query for an
 * uncached video gives null.
 */
package app.core.base.manager.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.config.SystemConfigManager;
import app.core.base.bean.Video;
import app.core.base.bean.response.VideoQueryResponse;
import app.model.SystemConfig;
import shared.core.base.manager.program.DataManager;
import shared.core.base.model.response.ProgramsResponse;

import org.junit.Test;

import java.util.Arrays;

import server.standin.ServerTestCase;

public class CdnManagerTest extends ServerTestCase {

    private final CdnManager cdns = CdnManager.getInstance();

    @Test
    public void videosAreCachedAndTheChosenCdnChangesTheResolvedUrl() throws Exception {
        // The order is kept as written: config update, then init, then the video and program
        // queries that the later checks read from the cache.
        this.<SystemConfig>call(l -> SystemConfigManager.getInstance().requestUpdateSystemConfig(context, "203.0.113.10", "api.service.example", l));
        cdns.init(context);
        assertTrue(this.<VideoQueryResponse>call(l -> cdns.queryVideos(context, Arrays.asList(101, 102, 201), l)).isSuccess());
        this.<ProgramsResponse>call(l -> DataManager.getInstance().queryPrograms(context, Arrays.asList(1, 2), l));

        Video video = cdns.getVideo(101);
        assertEquals(server.url() + "/media/video_101_hd.mp4", video.getHdUrl());
        // Program 1 reports HD and program 2 does not; both are read after videos 101, 102 and 201
        // were cached.
        assertTrue(DataManager.getInstance().isHdAvailable(DataManager.getInstance().getProgram(1)));
        assertFalse(DataManager.getInstance().isHdAvailable(DataManager.getInstance().getProgram(2)));

        String url = video.getUrl();
        assertTrue(cdns.canSwitchCdn(video));
        cdns.setCurrentCdn(cdns.getAllCDNs().get(1));
        assertEquals("线路二", cdns.getCurrentCdn().getName());
        assertEquals(url.replace("127.0.0.1", "localhost"), cdns.resolveUrl(url));
        assertEquals("http://other.example/v.mp4", cdns.resolveUrl("http://other.example/v.mp4"));
        cdns.setCurrentCdn(cdns.getAllCDNs().get(0));
        // Selecting the first CDN again gives back the URL exactly as the server sent it.
        assertEquals(url, cdns.resolveUrl(url));

        server.stop();
        // With the server stopped, the query returns null and video 202 stays out of the cache.
        assertNull(this.<VideoQueryResponse>call(l -> cdns.queryVideos(context, Arrays.asList(202), l)));
        assertNull(cdns.getVideo(202));
    }
}
