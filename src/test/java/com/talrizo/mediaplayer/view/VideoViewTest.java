/*
 * Checks that this package's VideoView plays a URL to the end on every Type value through
 * Robolectric's ShadowMediaPlayer. A fresh view per engine asks for a seek and a start before the
 * media is ready. The test then advances the main looper to check the ready event, the duration,
 * the position and the completion.
 */
package com.talrizo.mediaplayer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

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

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoViewTest {

    @Test
    public void playsUrlToTheEndOnEachEngine() {
        String url = "http://localhost/yoga.mp4";
        // The fake media lasts 10000 ms and takes 100 ms to prepare. It is registered once and
        // shared by all engines.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 100));
        for (Type type : Type.values()) {
            final List<String> events = new ArrayList<>();
            VideoView view = new VideoView(RuntimeEnvironment.getApplication(), null);
            view.setPlayerType(type);
            view.setOnReadyListener(v -> events.add("ready"));
            view.setOnCompleteListener(v -> events.add("complete"));
            view.setOnErrorListener(v -> events.add("error"));
            view.setVideoURI(Uri.parse(url), null);
            // Asked before the video is ready: both take effect once it is.
            view.seekTo(2000);
            view.start();
            // Before preparation, the duration reads -1.
            assertEquals(-1, view.getDuration());

            // The 100 ms preparation delay passes, so ready fires and the earlier start is in
            // effect.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertEquals(Arrays.asList("ready"), events);
            assertTrue(view.isPlaying());
            assertEquals(10000, view.getDuration());
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
            // The seek to 2000 plus 1000 ms of playing gives position 3000.
            assertEquals(type.name(), 3000, view.getCurrentPosition());

            // 3000 plus 7000 reaches the 10000 ms end, so complete fires and playing stops.
            ShadowLooper.idleMainLooper(7000, TimeUnit.MILLISECONDS);
            assertEquals(type.name(), Arrays.asList("ready", "complete"), events);
            assertFalse(view.isPlaying());
            view.stop();
        }
    }
}
