package com.pelvadex.tv.module.player.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import app.config.AppConfig;
import app.core.base.bean.response.VideoQueryResponse;
import app.core.base.manager.video.CdnManager;
import app.res.anim.ViewIds;
import shared.core.base.manager.program.DataManager;
import shared.core.base.model.response.ProgramsResponse;

import com.google.gson.JsonObject;
import com.pelvadex.tv.app.MainApplication;
import com.pelvadex.tv.ui.video.VideoControl;
import com.talrizo.mediaplayer.view.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import server.standin.ServerStandIn;
import server.standin.ServerTestCase;

@Config(application = MainApplication.class)
public class VideoPlayerActivityTest extends ServerTestCase {

    private final List<String> calls = new CopyOnWriteArrayList<String>();

    /** Opens daily 11 of program 1 (video 101) with the given media registered as the TV's decoder. */
    private VideoPlayerActivity openDaily(String media, final int length) throws Exception {
        server.handle("/program/play", c -> {
            calls.add("play " + c.param("dailyId"));
            return ServerStandIn.ok();
        });
        server.handle("/program/finishDaily", c -> {
            calls.add("finish " + c.param("dailyId"));
            JsonObject r = ServerStandIn.ok();
            r.addProperty("userTrainingId", 7);
            return r;
        });
        this.<ProgramsResponse>call(l -> DataManager.getInstance().queryPrograms(context, Arrays.asList(1), l));
        this.<VideoQueryResponse>call(l -> CdnManager.getInstance().queryVideos(context, Arrays.asList(101), l));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + media), new ShadowMediaPlayer.MediaInfo(length, 0));
        Intent intent = new Intent(context, VideoPlayerActivity.class).putExtra("KEY_I_PROGRAM_ID", 1).putExtra("KEY_I_DAILY_ID", 11);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        final VideoView view = player.findViewById(ViewIds.videoView);
        await(() -> view.getDuration() == length);
        return player;
    }

    /** The control's progress comes from the real-time TaskTimer: waits for it, the looper clock standing. */
    private void tick(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void press(VideoPlayerActivity player, int keyCode) {
        player.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDailyPlaysItsHdUrlReportsPlayAndBackPastNinetyPercentReportsCompletion() throws Exception {
        AppConfig.getInstance().setHdEnabled(true);
        // Only the HD URL is playable: the plain one would fail and never get a duration.
        final VideoPlayerActivity player = openDaily("/media/video_101_hd.mp4", 10000);
        await(() -> calls.contains("play 11"));

        final VideoControl control = player.findViewById(ViewIds.videoControl);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9300));
        tick(() -> control.getProgress() >= 90);
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await(() -> calls.contains("finish 11") && player.isFinishing());
        assertEquals(12, shadowOf(player).getResultCode());
    }

    @Test
    public void leftAndRightFirstShowThePanelThenSeekTwoPercentButAtLeastFiveSeconds() throws Exception {
        AppConfig.getInstance().setHdEnabled(false);
        VideoPlayerActivity player = openDaily("/media/video_101.mp4", 600000);
        VideoView view = player.findViewById(ViewIds.videoView);
        view.seekTo(30000);
        press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(30000, view.getCurrentPosition());
        press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(42000, view.getCurrentPosition());
        press(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(30000, view.getCurrentPosition());
        view.seekTo(3000);
        press(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, view.getCurrentPosition());
    }
}
