package com.pelvadex.tv.module.program.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;
import app.config.SystemConfigManager;
import app.core.base.manager.video.CdnManager;
import app.core.common.manager.KeyValueStore;
import app.model.SystemConfig;
import app.res.anim.ViewIds;

import com.pelvadex.tv.app.MainApplication;
import com.pelvadex.tv.module.player.video.VideoPlayerActivity;
import com.pelvadex.tv.module.training.YogaAllTrainingActivity;
import com.pelvadex.tv.ui.video.VideoControl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

import server.standin.ServerTestCase;

/**
 * Every test runs on a 1920 by 1080 dp landscape configuration, so the grids lay out their rows at
 * TV width.
 */
@Config(qualifiers = "w1920dp-h1080dp-land")
public class ProgramScreensTest extends ServerTestCase {

    /**
     * The payment activity is held as a class-name string because started compares component class
     * names.
     */
    static final String PAY = "com.pelvadex.tv.module.billing.pay.YogaPaymemberActivity";

    @Test
    public void previewLocksTheDailiesOfANonMemberAndItsBuyButtonOpensPayment() throws Exception {
        // Without this step a non-member's buy button would not lead to the payment activity
        // checked below.
        pastTheFirstDay();
        YogaProgramPreviewActivity preview = Robolectric.buildActivity(YogaProgramPreviewActivity.class,
                new Intent().putExtra("KEY_I_PROGRAM_ID", 1)).setup().get();
        RecyclerView grid = preview.findViewById(ViewIds.gridView);
        // Waiting only on the child count could read a row that is not bound yet, so the wait also
        // needs the first daily's title to be in place.
        await(() -> grid.getChildCount() > 0 && "第一天 唤醒身体".equals(text(grid.getChildAt(0), ViewIds.hide_textview)));
        assertEquals("课程共3节", text(preview.getWindow().getDecorView(), ViewIds.video_count));
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(ViewIds.lock_Img).getVisibility());

        // The buy button is pressed straight away, because only the lock icon and the started
        // intent are checked.
        preview.findViewById(ViewIds.paymember).performClick();
        assertNotNull(started(PAY));
    }

    @Test
    public void aMemberIsSentFromThePreviewToTheDetail() throws Exception {
        becomeMember();
        YogaProgramPreviewActivity preview = Robolectric.buildActivity(YogaProgramPreviewActivity.class,
                new Intent().putExtra("KEY_I_PROGRAM_ID", 1)).setup().get();
        // Nothing is awaited here: the member redirect is expected to happen while the preview is
        // being set up.
        Intent detail = started(YogaProgramDetailActivity.class.getName());
        assertEquals(1, detail.getIntExtra("KEY_I_PROGRAM_ID", -1));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aYogaLinkOpensThePreviewByItsIdAndBackOpensMain() throws Exception {
        // The link gives id twice, first the non-numeric x and then 2, and the preview is still
        // expected to load a program.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yoga://com.pelvadex.tv/program?id=x&id=2"));
        YogaProgramPreviewActivity preview = Robolectric.buildActivity(YogaProgramPreviewActivity.class, link).setup().get();
        await(() -> "肩颈放松".equals(text(preview.getWindow().getDecorView(), ViewIds.program_name)));
        // A preview reached from a link is expected to open the main activity on Back and finish
        // itself.
        preview.onBackPressed();
        assertNotNull(started("com.pelvadex.tv.module.main.YogaMainActivity"));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void detailListsTheDailiesInRowsOfThreeAndACardOpensThePlayer() throws Exception {
        becomeMember();
        YogaProgramDetailActivity detail = Robolectric.buildActivity(YogaProgramDetailActivity.class,
                new Intent().putExtra("KEY_I_PROGRAM_ID", 1)).setup().get();
        RecyclerView grid = detail.findViewById(ViewIds.gridView);
        // Three dailies fill exactly one row of three cells, so the grid has one child whose item3
        // holds the third day.
        await(() -> grid.getChildCount() == 1 && "第三天 呼吸与平衡".equals(text(grid.getChildAt(0).findViewById(ViewIds.item3), ViewIds.video_title)));

        grid.getChildAt(0).findViewById(ViewIds.item2).findViewById(ViewIds.item_background).performClick();
        Intent player = started("com.pelvadex.tv.module.player.video.VideoPlayerActivity");
        assertEquals(1, player.getIntExtra("KEY_I_PROGRAM_ID", -1));
        assertEquals(12, player.getIntExtra("KEY_I_DAILY_ID", -1));
    }

    @Test
    public void hdPopupSwitchesTheSettingForAVipClosesWithOneBackAndOpensPaymentOtherwise() throws Exception {
        // As a non-member, choosing the top HD item leaves HD off and opens payment instead.
        pastTheFirstDay();
        YogaProgramDetailActivity detail = detailOfProgram1();
        detail.findViewById(ViewIds.hdButton).performClick();
        hdPopupTop(detail).performClick();
        assertFalse(AppConfig.getInstance().isHdEnabled());
        assertNotNull(started(PAY));

        // A fresh detail screen is built after the membership change, and the first one is left as
        // it is.
        becomeMember();
        detail = detailOfProgram1();
        detail.findViewById(ViewIds.hdButton).performClick();
        hdPopupTop(detail).performClick();
        assertTrue(AppConfig.getInstance().isHdEnabled());
        // Choosing an item closes the popup and sets the field back to null.
        assertNull(field(detail, "popupWindow"));

        // Back inside the popup dismisses it: the screen's next Back leaves.
        detail.findViewById(ViewIds.hdButton).performClick();
        ((PopupWindow) field(detail, "popupWindow")).dismiss();
        // Dismissing the popup directly, without an item click, also clears the field, so the
        // dismiss path and not only the click path resets it.
        assertNull(field(detail, "popupWindow"));
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void cdnAndPlayerPopupsOfTheDetailSwitchTheLineAndThePlayer() throws Exception {
        becomeMember();
        // call waits for the listener of the system config request, which supplies the line list
        // that CdnManager serves.
        this.<SystemConfig>call(l -> SystemConfigManager.getInstance().requestUpdateSystemConfig(context, null, null, l));
        // Making the first line current fixes the order that the popup is expected to use.
        CdnManager.getInstance().setCurrentCdn(CdnManager.getInstance().getAllCDNs().get(0));
        YogaProgramDetailActivity detail = detailOfProgram1();
        detail.findViewById(ViewIds.cdnButton).performClick();
        // The current line comes last, where the focus starts.
        LinearLayout lines = ((PopupWindow) field(detail, "popupWindow")).getContentView().findViewById(ViewIds.cdn_layout);
        // The current line, 线路一, sits at index 1, so index 0 is the other line.
        assertEquals("线路一", text(lines.getChildAt(1), ViewIds.cdn_item));
        lines.getChildAt(0).performClick();
        // The switch is applied on the main looper, so it is idled before the name and the button
        // label are checked.
        idle(100);
        assertEquals("线路二", CdnManager.getInstance().getCurrentCdn().getName());
        assertEquals("线路二", text(detail.findViewById(ViewIds.cdnButton), ViewIds.cdnText));

        detail.findViewById(ViewIds.playerButton).performClick();
        // The player popup reuses the HD popup's views, and its top item offers the player that is
        // not current.
        assertEquals("软解播放器", text(hdPopupTop(detail), ViewIds.hdTextTop));
        hdPopupTop(detail).performClick();
        idle(100);
        // Picking the top item turns the default player off, and the button label follows.
        assertFalse(AppConfig.getInstance().isDefaultPlayer());
        assertEquals("软解播放器", text(detail.findViewById(ViewIds.playerButton), ViewIds.playerText));
        assertNull(field(detail, "popupWindow"));
    }

    @Test
    public void allTrainingsPadsEachCategoryToRowsOfThreeAndACardOpensTheProgram() throws Exception {
        YogaAllTrainingActivity all = Robolectric.buildActivity(YogaAllTrainingActivity.class).setup().get();
        RecyclerView grid = all.findViewById(ViewIds.gridView);
        // Categories "1,2,3", "1,2" and "3" give three rows.
        await(() -> grid.getAdapter().getItemCount() == 3 && grid.getChildCount() == 3);
        // The second row is the category holding programs 1 and 2, so its third cell is hidden as
        // padding.
        View second = grid.getChildAt(1);
        assertEquals("入门", text(second, ViewIds.category_title));
        assertEquals(View.VISIBLE, second.findViewById(ViewIds.item2).getVisibility());
        assertEquals(View.GONE, second.findViewById(ViewIds.item3).getVisibility());
        // The last category holds one program, so its second cell is hidden as well.
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(ViewIds.item2).getVisibility());

        second.findViewById(ViewIds.item2).findViewById(ViewIds.item_background).performClick();
        // Item2 of the second row is program 2, which opens the preview with that id.
        assertEquals(2, started(YogaProgramPreviewActivity.class.getName()).getIntExtra("KEY_I_PROGRAM_ID", -1));
    }

    @Test
    public void leftFromTheBuyButtonOfAProgramWithoutPreviewKeepsTheFocusOffThePlayerFrame() throws Exception {
        // Program 3 is the program without a preview video, so the player frame next to the buy
        // button must not take focus.
        YogaProgramPreviewActivity preview = Robolectric.buildActivity(YogaProgramPreviewActivity.class,
                new Intent().putExtra("KEY_I_PROGRAM_ID", 3)).setup().get();
        await(() -> "塑形燃脂".equals(text(preview.getWindow().getDecorView(), ViewIds.program_name)));
        View buy = preview.findViewById(ViewIds.paymember);
        // The buy button has to accept focus, or the key check below would prove nothing.
        assertTrue(buy.requestFocus());
        // DPAD_LEFT would move focus toward the frame on the left, and the focus is expected to
        // stay on the button.
        preview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(buy.isFocused());
    }

    /**
     * This test runs under MainApplication so that the full-screen player activity can start with
     * the app's own Application.
     */
    @Test
    @Config(application = MainApplication.class)
    public void theInlinePreviewOpensFullScreenAndItsEndOpensTheVipPage() throws Exception {
        pastTheFirstDay();
        YogaProgramPreviewActivity preview = Robolectric.buildActivity(YogaProgramPreviewActivity.class,
                new Intent().putExtra("KEY_I_PROGRAM_ID", 1)).setup().get();
        // the TV's decoder has the inline preview ready
        shadowOf((android.widget.VideoView) preview.findViewById(ViewIds.videoplayer)).getOnPreparedListener().onPrepared(new MediaPlayer());
        // Idling lets the prepared callback hide the progress bar and make the frame focusable.
        idle(100);
        View frame = preview.findViewById(ViewIds.player_border);
        assertTrue(frame.isFocusable() && preview.findViewById(ViewIds.progressbar).getVisibility() == View.GONE);
        frame.performClick();
        Intent full = started(VideoPlayerActivity.class.getName());
        // The full-screen intent carries the preview URL, the preview flag and the flag that leads
        // to payment at the end.
        assertTrue(full.getDataString().endsWith("/media/preview_1.mp4") && full.getBooleanExtra("KEY_B_VIDEO_PREVIEW", false)
                && full.getBooleanExtra("KEY_B_GOTO_PAYMENT", false));
        // Registering a 10000 ms duration for that URL lets ShadowMediaPlayer prepare and play the
        // data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(full.getDataString()), new ShadowMediaPlayer.MediaInfo(10000, 0));

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, full).setup().get();
        VideoControl control = player.findViewById(ViewIds.videoControl);
        // Advancing 9400 ms of looper time brings playback to 94 percent of the 10 s clip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9400));
        // the control reads the progress on the real-time timer
        long end = System.currentTimeMillis() + 5000;
        // The loop gives real time, up to 5 s, for the control's timer to report at least 90
        // percent, idling the looper after each 50 ms sleep.
        while (control.getProgress() < 90 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Reaching the end finishes the player, and the payment activity is then expected among
        // the started ones.
        await(player::isFinishing);
        assertNotNull(started(PAY));
    }

    @Test
    public void aFailedLoadShowsTheRetryDialogWhoseConfirmQueriesAgainAndCancelQuits() throws Exception {
        // With the server stopped, the load fails and the retry dialog is stored in errorDialog.
        server.stop();
        YogaAllTrainingActivity all = Robolectric.buildActivity(YogaAllTrainingActivity.class).setup().get();
        await(() -> field(all, "errorDialog") != null);
        Dialog first = (Dialog) field(all, "errorDialog");
        assertTrue(first.isShowing());
        // Confirm closes the first dialog and queries again.
        first.findViewById(ViewIds.confirm).performClick();
        assertFalse(first.isShowing());
        // the retry fails too: a new dialog
        await(() -> field(all, "errorDialog") != null);

        ((Dialog) field(all, "errorDialog")).findViewById(ViewIds.cancel).performClick();
        // Cancel on the second dialog finishes the whole screen.
        assertTrue(all.isFinishing());
    }

    /**
     * The wait on program 1's title makes sure the detail has loaded before any popup button is
     * used.
     */
    private YogaProgramDetailActivity detailOfProgram1() throws Exception {
        YogaProgramDetailActivity detail = Robolectric.buildActivity(YogaProgramDetailActivity.class,
                new Intent().putExtra("KEY_I_PROGRAM_ID", 1)).setup().get();
        await(() -> "瑜伽入门".equals(text(detail.getWindow().getDecorView(), ViewIds.program_title)));
        return detail;
    }

    /**
     * This returns the top item of whatever popup is open at the time, and fails with a
     * NullPointerException when no popup is open.
     */
    private static View hdPopupTop(YogaProgramDetailActivity detail) throws Exception {
        return ((PopupWindow) field(detail, "popupWindow")).getContentView().findViewById(ViewIds.hdButtonTop);
    }

    /** The first launch was two days ago, so the first day's campaign page no longer stands in for payment. */
    public static void pastTheFirstDay() {
        // The value 2 * 86400000 ms is 172,800,000 ms, which is two days before now.
        KeyValueStore.getInstance().putLong("KEYSC_L_TV_FIRST_LAUNCH", System.currentTimeMillis() - 2 * 86400000L);
    }

    /**
     * This returns null when the parent has no view with that id, so callers can compare it with
     * equals before the view exists.
     */
    static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        return view == null ? null : String.valueOf(view.getText());
    }

    /**
     * getDeclaredField looks only at the owner's own class, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    public static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The last activity the app started of this class, or null. */
    public static Intent started(String className) {
        // The whole queue of started activities is drained, so a second call with another name
        // cannot find intents read by this one, and the last match wins.
        Intent found = null;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents without a component, such as implicit ones, are skipped.
            if (next.getComponent() != null && className.equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        return found;
    }
}
