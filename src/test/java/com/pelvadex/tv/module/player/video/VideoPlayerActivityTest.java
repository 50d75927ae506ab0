/*
 * Tests VideoPlayerActivity against the test server. Before each test, AdvManager's ads are
 * cleared, SD is set, the system config is fetched and the first CDN line is chosen. openDaily
 * then registers play and finishDaily handlers that log to calls, loads program 1 and video 101,
 * gives one media URL a duration in ShadowMediaPlayer and builds the activity. playing waits for
 * the view's duration to equal that length, which shows the registered URL was the one opened. Two
 * clocks matter: the main looper clock, moved by idle and idleFor, and the wall clock of the
 * control's timer, which tick waits on.
 */
package com.pelvadex.tv.module.player.video;

import static com.pelvadex.tv.module.program.detail.ProgramScreensTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.AppConfig;
import app.config.SystemConfigManager;
import app.core.base.bean.Advert;
import app.core.base.bean.response.VideoQueryResponse;
import app.core.base.logic.adv.AdvManager;
import app.core.base.manager.video.CdnManager;
import app.model.SystemConfig;
import app.res.anim.ViewIds;
import shared.core.base.manager.program.DataManager;
import shared.core.base.model.response.ProgramsResponse;

import com.google.gson.JsonObject;
import com.pelvadex.tv.app.MainApplication;
import com.pelvadex.tv.module.player.video.setting.VideoSettingFragment;
import com.pelvadex.tv.module.video.finish.DakaActivity;
import com.pelvadex.tv.ui.video.VideoControl;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.mediaplayer.view.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import server.standin.ServerStandIn;
import server.standin.ServerTestCase;

@Config(application = MainApplication.class)
public class VideoPlayerActivityTest extends ServerTestCase {

    /**
     * Server handler log in arrival order, such as "play 11" then "finish 11"; the handlers write
     * it and the test's waits read it.
     */
    private final List<String> calls = new CopyOnWriteArrayList<String>();
    private ActivityController<VideoPlayerActivity> controller;
    /**
     * Kept so that a test can change a config entry, here tv2AppDk, after the fetch.
     */
    private SystemConfig config;

    /** The ads AdvManager keeps by position. */
    @SuppressWarnings("unchecked")
    private static Map<String, Advert> adverts() throws Exception {
        // Reaches AdvManager's private map by reflection; the map returned is the manager's own,
        // so clearing it or putting into it changes the ads the player sees.
        Field adverts = AdvManager.class.getDeclaredField("adverts");
        adverts.setAccessible(true);
        return (Map<String, Advert>) adverts.get(AdvManager.getInstance());
    }

    /** No ads but the test's own, SD, the server's config (two CDN lines), the first line chosen. */
    @Before
    public void setUpPlayerState() throws Exception {
        adverts().clear();
        AppConfig.getInstance().setHdEnabled(false);
        config = call(l -> SystemConfigManager.getInstance().requestUpdateSystemConfig(context, null, null, l));
        // The first CDN line; the settings test later switches to the second.
        CdnManager.getInstance().setCurrentCdn(CdnManager.getInstance().getAllCDNs().get(0));
    }

    /** Opens daily 11 of program 1 (video 101) with the given media registered as the TV's decoder. */
    private VideoPlayerActivity openDaily(String media, final int length) throws Exception {
        server.handle("/program/play", c -> {
            calls.add("play " + c.param("dailyId"));
            return ServerStandIn.ok();
        });
        server.handle("/program/finishDaily", c -> {
            calls.add("finish " + c.param("dailyId"));
            JsonObject r = ServerStandIn.ok();
            // finishDaily answers OK with a userTrainingId added.
            r.addProperty("userTrainingId", 7);
            return r;
        });
        this.<ProgramsResponse>call(l -> DataManager.getInstance().queryPrograms(context, Arrays.asList(1), l));
        this.<VideoQueryResponse>call(l -> CdnManager.getInstance().queryVideos(context, Arrays.asList(101), l));
        // Only this URL gets a duration, so playing can tell whether this URL, rather than another
        // one, was opened.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + media), new ShadowMediaPlayer.MediaInfo(length, 0));
        Intent intent = new Intent(context, VideoPlayerActivity.class).putExtra("KEY_I_PROGRAM_ID", 1).putExtra("KEY_I_DAILY_ID", 11);
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        return controller.get();
    }

    private VideoView playing(VideoPlayerActivity player, final int length) throws Exception {
        final VideoView view = player.findViewById(ViewIds.videoView);
        await(() -> view.getDuration() == length);
        return view;
    }

    /** The control polls on the real-time TaskTimer: waits for it, the looper clock standing. */
    private void tick(Callable<Boolean> condition) throws Exception {
        // A 5 s real-time limit. Each round sleeps 50 ms for the timer, then runs whatever it
        // posted on the main looper without advancing that looper's clock.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void press(VideoPlayerActivity player, int keyCode) {
        // Calls onKeyDown directly, not the view dispatch, then idles to run the work it posted.
        player.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays a 10 s daily to 90 % and presses Back. */
    private VideoPlayerActivity backPastNinetyPercent(String media) throws Exception {
        final VideoPlayerActivity player = openDaily(media, 10000);
        playing(player, 10000);
        await(() -> calls.contains("play 11"));
        final VideoControl control = player.findViewById(ViewIds.videoControl);
        // 9300 ms of looper clock is 93 % of the 10000 ms clip, past the 90 % mark that tick then
        // waits for the control to report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9300));
        tick(() -> control.getProgress() >= 90);
        // Back goes through dispatchKeyEvent, unlike press, so the activity's full key path runs.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back after 90 % must send finishDaily for daily 11.
        await(() -> calls.contains("finish 11"));
        return player;
    }

    @Test
    public void aDailyPlaysItsHdUrlReportsPlayAndBackPastNinetyPercentReportsCompletion() throws Exception {
        AppConfig.getInstance().setHdEnabled(true);
        // Only the HD URL is playable: the plain one would fail and never get a duration.
        final VideoPlayerActivity player = backPastNinetyPercent("/media/video_101_hd.mp4");
        await(player::isFinishing);
        assertEquals(12, shadowOf(player).getResultCode());
    }

    @Test
    public void leftAndRightFirstShowThePanelThenSeekTwoPercentButAtLeastFiveSeconds() throws Exception {
        VideoPlayerActivity player = openDaily("/media/video_101.mp4", 600000);
        VideoView view = playing(player, 600000);
        // Paused, so the position moves only by the keys (the panel's animations move the clock).
        ((VideoControl) player.findViewById(ViewIds.videoControl)).pauseVideo();
        view.seekTo(30000);
        // The first Right only shows the panel, so the position stays at 30000.
        press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(30000, view.getCurrentPosition());
        press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        // 2 % of 600000 is 12000, which is above the 5000 floor, so Right goes from 30000 to 42000
        // and Left returns to 30000.
        assertEquals(42000, view.getCurrentPosition());
        press(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(30000, view.getCurrentPosition());
        view.seekTo(3000);
        shadowOf(Looper.getMainLooper()).idle();
        press(player, KeyEvent.KEYCODE_DPAD_LEFT);
        // From 3000, a 12000 step back would go below zero, so the position ends at 0.
        assertEquals(0, view.getCurrentPosition());
    }

    @Test
    public void aPreRollImageAdCountsDownAndThenPlaybackStarts() throws Exception {
        server.handle("/media/adv_pre.png", c -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A 16 by 9 RGB image, encoded as PNG in memory, is served as the ad image.
            ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        });
        // The cached pre-roll ad lasts 3000 ms, so its countdown text reaches 1 before playback.
        AdvManager.getInstance().cacheAdv(JsonUtils.fromJsonString(
                "{\"id\":2,\"imageUrl\":\"" + server.url() + "/media/adv_pre.png\",\"duration\":3000}", Advert.class));
        VideoPlayerActivity player = openDaily("/media/video_101.mp4", 600000);
        final View ad = player.getSupportFragmentManager().findFragmentById(ViewIds.foreground).getView();
        final TextView left = ad.findViewById(ViewIds.leftTime);
        // The image comes in real time and is handed on as the clock moves: a slow clock, or the
        // ad's 2 s image timeout runs out first.
        for (long end = System.currentTimeMillis() + 5000; !"1".equals(left.getText().toString()); Thread.sleep(20)) {
            // Each round moves the clock 10 ms and sleeps 20 ms of real time, so the image, loaded
            // in real time, is delivered before the ad's timeout runs out in clock time.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // A duration of -1 shows the video has not been opened while the ad counts down.
        assertEquals(-1, ((VideoView) player.findViewById(ViewIds.videoView)).getDuration());
        playing(player, 600000);
        // Once the video plays, the ad fragment has been removed from the foreground container.
        assertEquals(null, player.getSupportFragmentManager().findFragmentById(ViewIds.foreground));
    }

    @Test
    public void menuOpensTheSettingsWhoseCdnPageSwitchesTheLineAtTheSamePosition() throws Exception {
        VideoPlayerActivity player = openDaily("/media/video_101.mp4", 600000);
        VideoView view = playing(player, 600000);
        // The second line is the same path on localhost instead of 127.0.0.1. It is registered
        // with 500000 ms, so a changed duration proves the switch.
        String otherLine = server.url().replace("127.0.0.1", "localhost") + "/media/video_101.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(otherLine), new ShadowMediaPlayer.MediaInfo(500000, 0));
        view.seekTo(120000);
        press(player, KeyEvent.KEYCODE_MENU);
        assertTrue(player.getSupportFragmentManager().findFragmentById(ViewIds.foreground) instanceof VideoSettingFragment);

        player.findViewById(ViewIds.video_cdn_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((LinearLayout) player.findViewById(ViewIds.cdn_layout)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A duration of 500000 shows the second line's URL is the one now open.
        assertEquals(500000, view.getDuration());
        // Give or take the time the menu's animations took.
        assertEquals(120000, view.getCurrentPosition(), 2000);
        assertEquals("线路二", CdnManager.getInstance().getCurrentCdn().getName());
        // The settings fragment stays in the foreground container, only hidden.
        assertTrue(player.getSupportFragmentManager().findFragmentById(ViewIds.foreground).isHidden());
    }

    @Test
    public void hdPageGivesANonMemberTheMembersOnlyAnswerAndSwitchesAMemberToTheHdUrl() throws Exception {
        VideoPlayerActivity player = openDaily("/media/video_101.mp4", 600000);
        playing(player, 600000);
        // The HD URL is registered with 500000 ms, so a switch to it shows in the duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/media/video_101_hd.mp4"), new ShadowMediaPlayer.MediaInfo(500000, 0));
        press(player, KeyEvent.KEYCODE_MENU);
        player.findViewById(ViewIds.hd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = player.findViewById(android.R.id.content);
        // The toast view is the last child added to the content frame; its text is read by
        // position.
        TextView toast = content.getChildAt(content.getChildCount() - 1).findViewById(ViewIds.content);
        assertEquals("高清视频为会员专享，请购买会员后切换高清视频", toast.getText().toString());
        assertFalse(AppConfig.getInstance().isHdEnabled());

        // After becomeMember, the same click turns HD on.
        becomeMember();
        player.findViewById(ViewIds.hd).performClick();
        assertTrue(AppConfig.getInstance().isHdEnabled());
        playing(player, 500000);
    }

    @Test
    public void playerPageSwitchesTheEngineAndReloadsTheVideo() throws Exception {
        VideoPlayerActivity player = openDaily("/media/video_101.mp4", 600000);
        VideoView view = playing(player, 600000);
        press(player, KeyEvent.KEYCODE_MENU);
        player.findViewById(ViewIds.video_player_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        player.findViewById(ViewIds.ijkPlayer).performClick();
        // Choosing ijkplayer clears AppConfig's default-player flag.
        assertFalse(AppConfig.getInstance().isDefaultPlayer());
        // The video opens again, on ijkplayer.
        await(() -> field(view, "exoPlayer") != null && view.getDuration() == 600000);
    }

    @Test
    public void aStallOfTenSecondsShowsTheIndicatorWhenThereAreTwoCdns() throws Exception {
        VideoPlayerActivity player = openDaily("/media/video_101.mp4", 600000);
        // The decoder stops while the control still plays; the control times the stall by the
        // wall clock: it is dated 10 s back instead of waited for.
        playing(player, 600000).pause();
        final VideoControl control = player.findViewById(ViewIds.videoControl);
        final View indicator = player.findViewById(ViewIds.video_indicator);
        tick(() -> {
            // Each poll re-dates the play start to 10001 ms before now, one millisecond past ten
            // seconds, so the stall check passes without waiting in real time.
            control.setPlayVideoDelayTime(System.currentTimeMillis() - 10001);
            return indicator.getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void completionWithAnAfterVideoAdOpensTheCheckInOnceTheAdEnds() throws Exception {
        // Changes the config object fetched before the test, which the player reads.
        config.getConfigs().put("tv2AppDk", "1");
        // Puts an after-video ad straight into the map, keyed by AdvManager.POSITION_VIDEO_AFTER.
        adverts().put(AdvManager.POSITION_VIDEO_AFTER, JsonUtils.fromJsonString("{\"id\":3,\"imageUrl\":\"" + server.url() + "/media/none.jpg\"}", Advert.class));
        final VideoPlayerActivity player = backPastNinetyPercent("/media/video_101.mp4");
        // peek leaves the intent queued, so getNextStartedActivity can take it next.
        await(() -> shadowOf(player).peekNextStartedActivity() != null);
        Intent ad = shadowOf(player).getNextStartedActivity();
        assertEquals(AdvAfterActivity.class.getName(), ad.getComponent().getClassName());
        // The ad covers the player, which stays until the ad ends.
        controller.pause().stop();
        assertFalse(player.isFinishing());

        // Running the ad activity to its end makes the player finish and start DakaActivity.
        Robolectric.buildActivity(AdvAfterActivity.class, ad).setup();
        await(player::isFinishing);
        assertEquals(DakaActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }
}
