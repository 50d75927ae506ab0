/*
 * Covers the meditation preview, detail and audio screens. Choreographer frames are paused so
 * looping animations do not drive the clock. audio registers a duration in ShadowMediaPlayer for a
 * session's mp3 URL, so playback ends at a known time. Using helpers from ProgramScreensTest, the
 * tests move the main looper clock and read the started intents. A non-member hears up to two
 * minutes of the first session before payment opens, a member is forwarded to the detail, and the
 * audio player toggles on the centre key and finishes at the end.
 */
package com.pelvadex.tv.module.meditation.detail;

import static com.pelvadex.tv.module.program.detail.ProgramScreensTest.field;
import static com.pelvadex.tv.module.program.detail.ProgramScreensTest.pastTheFirstDay;
import static com.pelvadex.tv.module.program.detail.ProgramScreensTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.base.model.response.MeditationListResponse;
import app.meditation.MeditationManager;
import app.res.anim.DrawableResources;
import app.res.anim.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import server.standin.ServerTestCase;

@Config(qualifiers = "w1920dp-h1080dp-land")
public class MeditationScreensTest extends ServerTestCase {

    /** Frames come only as the clock moves on: the endless animations here would run it on. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void previewPlaysTwoMinutesOfTheFirstSessionThenOpensPayment() throws Exception {
        // Session 501 is registered as 600 s long, so the two-minute cutoff, not the end of the
        // audio, is what stops the preview.
        audio(501, 600000);
        pastTheFirstDay();
        YogaMeditationPreviewActivity preview = Robolectric.buildActivity(YogaMeditationPreviewActivity.class,
                new Intent().putExtra("KEY_I_MEDITATION_ID", 1)).setup().get();
        // Waits on the private audioPlaying flag, read by reflection, so the clock moves only once
        // audio has started.
        await(() -> (Boolean) field(preview, "audioPlaying"));
        // At 118 s, just short of two minutes, payment must not have started yet; 3 s more passes
        // 120 s and it must have.
        playFor(118000);
        assertNull(started("com.pelvadex.tv.module.billing.pay.YogaPaymemberActivity"));
        playFor(3000);
        // The extra marks the payment as coming from meditation; false is returned only if it is
        // absent.
        assertTrue(started("com.pelvadex.tv.module.billing.pay.YogaPaymemberActivity").getBooleanExtra("KEY_B_IS_MEDITATION", false));
    }

    @Test
    public void aMemberIsSentFromThePreviewToTheDetail() throws Exception {
        becomeMember();
        YogaMeditationPreviewActivity preview = Robolectric.buildActivity(YogaMeditationPreviewActivity.class,
                new Intent().putExtra("KEY_I_MEDITATION_ID", 1)).setup().get();
        assertEquals(1, started(YogaMeditationDetailActivity.class.getName()).getIntExtra("KEY_I_MEDITATION_ID", -1));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void detailListsTheSessionsAndAClickOpensTheAudioPlayerWithItsDay() throws Exception {
        YogaMeditationDetailActivity detail = Robolectric.buildActivity(YogaMeditationDetailActivity.class,
                new Intent().putExtra("KEY_I_MEDITATION_ID", 1)).setup().get();
        RecyclerView grid = detail.findViewById(ViewIds.gridView);
        // Three children, one for each session of meditation 1.
        await(() -> grid.getChildCount() == 3);
        TextView time = grid.getChildAt(1).findViewById(ViewIds.time);
        assertEquals("12:00", time.getText().toString());
        assertEquals("林老师, 周老师", ((TextView) detail.findViewById(ViewIds.audio_author)).getText().toString());

        grid.getChildAt(1).performClick();
        Intent audio = started(YogaMeditationAudioActivity.class.getName());
        // The second child, at index 1, carries session 502 and day index 1, which the player
        // shows as Day 2.
        assertEquals(502, audio.getIntExtra("KEY_I_MEDITATION_ID", -1));
        assertEquals(1, audio.getIntExtra("KEY_I_DAY_INDEX", -1));
    }

    @Test
    public void audioPlayerTogglesOnTheCentreKeyAndFinishesOnCompletion() throws Exception {
        MeditationListResponse items = call(l -> MeditationManager.getInstance().queryMeditation(context, "502", l));
        assertTrue(items.isSuccess());
        // 502 is given 5 s of audio so the finish can be reached within the idles below.
        audio(502, 5000);
        YogaMeditationAudioActivity player = Robolectric.buildActivity(YogaMeditationAudioActivity.class,
                new Intent().putExtra("KEY_I_MEDITATION_ID", 502).putExtra("KEY_I_DAY_INDEX", 1)).setup().get();
        assertEquals("-- Day 2 --", ((TextView) player.findViewById(ViewIds.date)).getText().toString());
        ImageView button = player.findViewById(ViewIds.audio_btn);
        // 1600 ms lets playback start, after which the button shows the pause icon.
        idle(1600);
        assertEquals(DrawableResources.icon_audio_pause, shadowOf(button.getDrawable()).getCreatedFromResId());

        KeyEvent centre = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, centre));
        assertEquals(DrawableResources.icon_audio_play, shadowOf(button.getDrawable()).getCreatedFromResId());
        // While paused, 10 s of clock pass well beyond the 5 s of audio, and the activity stays
        // open.
        idle(10000);
        assertFalse(player.isFinishing());

        player.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, centre);
        assertEquals(DrawableResources.icon_audio_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
        // Resumed, a further 5 s reach the end of the audio, and completion finishes the activity.
        idle(5000);
        assertTrue(player.isFinishing());
    }

    private void audio(int id, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/media/meditation_" + id + ".mp3"),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** Moves the main clock on, then gives the preview's timer thread a tick to see it. */
    private void playFor(long millis) throws Exception {
        // The looper clock moves first; the 700 ms real sleep lets the timer thread run, and a
        // short idle then handles what it posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(700);
        idle(100);
    }
}
