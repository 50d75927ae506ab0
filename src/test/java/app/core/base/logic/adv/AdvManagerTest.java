/*
 * Tests the ad manager against the test server. The splash query returns the server's single ad,
 * and once the server is stopped its listener gets null. The pre-roll query downloads its video
 * into the folder the players read. Refreshing app data flattens that folder.
 */
package app.core.base.logic.adv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import app.core.base.bean.response.AdvListResponse;

import com.pelvadex.tv.app.ActivityNavigator;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import server.standin.ServerTestCase;

public class AdvManagerTest extends ServerTestCase {

    /** The folder the ad players play their videos from. */
    private static File videoDir() {
        // Every file check in these tests is relative to this folder under external storage.
        return new File(Environment.getExternalStorageDirectory(), "TalriZo/video");
    }

    @Test
    public void splashAdComesFromTheServerAndAFailedQueryCallsBackEmpty() throws Exception {
        AdvListResponse splash = call(l -> AdvManager.getInstance().querySplashYogaTvAdv(context, l));
        assertEquals(1, splash.getAdvers().size());
        assertEquals(server.url() + "/media/adv_splash.jpg", splash.getAdvers().get(0).getImageUrl());
        assertEquals(Long.valueOf(5000), splash.getAdvers().get(0).getDuration());

        // Stopping the server makes the same query fail, and the listener then receives null
        // rather than an error answer.
        server.stop();
        assertNull(this.<AdvListResponse>call(l -> AdvManager.getInstance().querySplashYogaTvAdv(context, l)));
    }

    @Test
    public void thePreRollAdsVideoIsDownloadedToTheFileThePlayerPlays() throws Exception {
        final byte[] video = "pre-roll video".getBytes("UTF-8");
        server.handle("/media/adv_pre.mp4", c -> video);
        // Both listeners are null, so the test cannot wait on a callback and polls the file
        // instead.
        AdvManager.getInstance().queryVideoPreTv(context, AdvManager.POSITION_VIDEO_PRE, null, null);
        // As the assertion expects, the file name is the media path with its slashes removed:
        // /media/adv_pre.mp4 becomes mediaadv_pre.mp4.
        final File file = new File(videoDir(), "mediaadv_pre.mp4");
        // The test waits until the file reaches the full length before reading it, so it never
        // compares a partly written file.
        await(() -> file.length() == video.length);
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
        // The pre-roll advert the manager keeps afterwards is the one with id 2.
        assertEquals(2, AdvManager.getInstance().getPreAdvert().getId());
    }

    @Test
    public void refreshAppDataMovesVideosUpFromSubfoldersAndDropsTheRest() throws Exception {
        File old = new File(videoDir(), "2019/mediaadv_pre.mp4");
        File partial = new File(videoDir(), "2019/mediaadv_pre.tmp");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[]{1, 2});
        Files.write(partial.toPath(), new byte[]{3});

        // The finished .mp4 in the 2019 subfolder must end up directly in the video folder with
        // its bytes intact, and the .tmp must be deleted, not moved.
        ActivityNavigator.refreshAppData(context);
        assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(new File(videoDir(), "mediaadv_pre.mp4").toPath()));
        assertFalse(old.exists());
        assertFalse(partial.exists());
    }
}
