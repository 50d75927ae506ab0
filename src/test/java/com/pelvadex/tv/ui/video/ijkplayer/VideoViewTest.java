/*
 * Checks that this package's VideoView plays a file path through Robolectric's ShadowMediaPlayer
 * and reports through IMediaPlayer-style listeners. One test registers fake media, starts playback
 * before preparation ends, and advances the main looper to see prepared, then completion, with no
 * error.
 */
package com.pelvadex.tv.ui.video.ijkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoViewTest {

    @Test
    public void playsPathThroughIjkListeners() {
        String path = "/sdcard/video/adv.mp4";
        // The fake media lasts 3000 ms and takes 50 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 50));
        VideoView view = new VideoView(RuntimeEnvironment.getApplication(), null);
        final List<String> events = new ArrayList<>();
        view.setOnPreparedListener(mp -> events.add("prepared"));
        view.setOnCompletionListener(mp -> events.add("completion"));
        view.setOnErrorListener((IMediaPlayer mp, int what, int extra) -> events.add("error"));
        view.setVideoPath(path);
        view.start();
        // Before preparation, the duration reads -1 even though start was already asked for.
        assertEquals(-1, view.getDuration());

        // Advancing the looper by the 50 ms preparation delay fires prepared, and the earlier
        // start takes effect, so the view is playing.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("prepared"), events);
        assertTrue(view.isPlaying());
        assertEquals(3000, view.getDuration());
        // 3000 more ms reach the end of the media, so completion fires once and playing stops.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("prepared", "completion"), events);
        assertFalse(view.isPlaying());
        view.stopPlayback();
    }
}
