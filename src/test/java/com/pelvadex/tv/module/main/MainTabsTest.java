/*
 * Checks each tab of the main screen inside YogaMainActivity against the test server. open builds
 * a host activity, swaps the tab fragment in over the whole content view and drains the activities
 * the host started by itself, so started later sees only intents caused by the test's clicks. find
 * walks the view tree depth-first for a shown TextView with exact text, and awaitText polls it
 * until the tab's data arrives. press feeds remote keys with a manual focus fallback. Several
 * tests first fill a manager or cache through call, so the tab reads data that is already loaded.
 */
package com.pelvadex.tv.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;
import app.core.base.bean.response.ActivityResponse;
import app.core.common.manager.activity.ActivityManager;
import app.core.base.model.response.MeditationPlanResponse;
import app.meditation.MeditationManager;
import app.res.anim.ViewIds;
import app.yoga.tv.R;
import common.core.lib.manager.info.InfoCache;
import lib.core.base.manager.user.UserManager;
import lib.core.base.model.response.TvLoginResponse;
import shared.core.base.manager.program.DataManager;
import shared.core.base.model.response.ProgramsResponse;

import com.pelvadex.tv.app.MainApplication;
import com.pelvadex.tv.module.billing.pay.QrPaymentActivity;
import com.pelvadex.tv.module.meditation.detail.YogaMeditationPreviewActivity;
import com.pelvadex.tv.module.player.video.VideoPlayerActivity;
import com.pelvadex.tv.module.program.detail.YogaProgramPreviewActivity;
import com.pelvadex.tv.module.user.LoginActivity;
import com.pelvadex.tv.module.webview.WebViewActivity;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.module.UserDataModule;
import com.talrizo.core.util.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.standin.ServerTestCase;

/** Each tab of the main screen, shown in YogaMainActivity against the server stand-in. */
@Config(application = MainApplication.class, qualifiers = "w1280dp-h720dp-land")
public class MainTabsTest extends ServerTestCase {

    /**
     * The activity from the latest open or explicit build; started reads the intents this activity
     * launched.
     */
    private YogaMainActivity host;

    /**
     * Each call builds a new host, so a test that opens twice gets a second activity and a second
     * fragment, and host points at the newer one.
     */
    private <F extends Fragment> F open(Class<F> type) throws Exception {
        host = Robolectric.buildActivity(YogaMainActivity.class).setup().get();
        F tab = type.newInstance();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, tab).commitNow();
        // Empties the started-activity queue, because anything the host launched at setup would
        // otherwise be what started returns first.
        while (shadowOf(host).getNextStartedActivity() != null) {
        }
        return tab;
    }

    private static TextView find(View view, String text) {
        // Hidden views and partial matches are skipped, so a title in a gone or off-screen view is
        // not found; the first match in child order wins.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private TextView awaitText(final Fragment tab, final String text) throws Exception {
        // The tree is searched twice, once while waiting and once to return, because the lambda
        // cannot hand the view out.
        await(() -> find(tab.getView(), text) != null);
        return find(tab.getView(), text);
    }

    private Intent started(Class<?> screen) throws Exception {
        final Intent[] intent = new Intent[1];
        // The assignment inside the condition keeps the first intent that appears, so a different
        // screen launched first fails the class check rather than being skipped.
        await(() -> (intent[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    /** A key of the remote: the window's views and the screen first, and an arrow none takes moves the focus. */
    private void press(int code) throws Exception {
        // If the key-down is not consumed, focus is moved by hand: Right searches to the right and
        // every other code searches down. A focused view in the window is needed.
        if (!host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code))) {
            View focus = host.getWindow().getDecorView().findFocus();
            View next = focus.focusSearch(code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : View.FOCUS_DOWN);
            if (next != null) {
                next.requestFocus();
            }
        }
        // The key-up is sent either way, then 1000 ms of idle lets focus changes and animations
        // settle.
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(1000);
    }

    @Test
    public void onTheTabBarDownFoldsTheBannerAndRightMovesToTheNextTab() throws Exception {
        // ActivityManager is filled before the host is built, so the banner checks below run on a
        // host created after the data was loaded.
        this.<ActivityResponse>call(l -> ActivityManager.getInstance().queryActivity(context, false, l));
        host = Robolectric.buildActivity(YogaMainActivity.class).setup().get();
        // The training tab is the fragment the host shows in appContent at start, with no call to
        // open.
        Fragment train = host.getSupportFragmentManager().findFragmentById(R.id.appContent);
        // The card's parent is the clickable, focusable view; it is kept so it can take focus
        // later.
        View lastCard = (View) awaitText(train, "塑形燃脂").getParent();
        assertTrue(host.findViewById(R.id.tab_train).isFocused());
        assertEquals(View.VISIBLE, host.findViewById(R.id.banner).getVisibility());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.GONE, host.findViewById(R.id.banner).getVisibility());

        // After a row's right-edge card had the focus, Right on the tab bar is still the tab bar's.
        lastCard.requestFocus();
        host.findViewById(R.id.tab_train).requestFocus();
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(host.findViewById(R.id.tab_meditation).isFocused());
    }

    @Test
    public void trainingGridShowsTheProgramsAndAProgramOpensItsPreview() throws Exception {
        YogaTrainFragment tab = open(YogaTrainFragment.class);
        ((View) awaitText(tab, "瑜伽入门").getParent()).performClick();
        // The preview gets the program id as an int extra; 0 is returned only if the extra is
        // missing.
        assertEquals(1, started(YogaProgramPreviewActivity.class).getIntExtra("KEY_I_PROGRAM_ID", 0));
    }

    @Test
    public void meditationGridOpensThePlanBehindTheMemberGate() throws Exception {
        // Loads the meditation plan into MeditationManager before the tab is opened.
        this.<MeditationPlanResponse>call(l -> MeditationManager.getInstance().queryMeditationPlan(context, l));
        YogaMeditationFragment tab = open(YogaMeditationFragment.class);
        ((View) awaitText(tab, "安心入眠").getParent()).performClick();
        assertEquals(2, started(YogaMeditationPreviewActivity.class).getIntExtra("KEY_I_MEDITATION_ID", 0));
    }

    @Test
    public void recentShowsTheEmptyStateThenWatchedVideosNewestFirstWithTheirProgram() throws Exception {
        // Clears stored user data so no watched video remains from earlier runs and the empty
        // layout shows.
        UserDataModule.clear(context);
        YogaRecentFragment empty = open(YogaRecentFragment.class);
        idle(200);
        assertEquals(View.VISIBLE, empty.getView().findViewById(ViewIds.empty_layout).getVisibility());

        this.<ProgramsResponse>call(l -> DataManager.getInstance().queryPrograms(context, l));
        DataManager.getInstance().markVideoFinished(context, 201);
        // The 5 ms sleep separates the two finish marks in time, so video 102, marked last, must
        // come first in newest-first order.
        Thread.sleep(5);
        DataManager.getInstance().markVideoFinished(context, 102);
        // A fresh host and fragment are opened after the marks, replacing the empty one.
        YogaRecentFragment tab = open(YogaRecentFragment.class);
        awaitText(tab, "颈部放松");

        // The first grid child is a row holding two items: item1 is the newer video, and item2 the
        // older.
        View row = ((RecyclerView) tab.getView().findViewById(ViewIds.gridView)).getChildAt(0);
        View newest = row.findViewById(ViewIds.item1);
        assertEquals("第二天 站姿基础", ((TextView) newest.findViewById(ViewIds.video_title)).getText().toString());
        assertEquals("瑜伽入门", ((TextView) newest.findViewById(ViewIds.program_title)).getText().toString());
        assertEquals("颈部放松", ((TextView) row.findViewById(ViewIds.item2).findViewById(ViewIds.video_title)).getText().toString());

        // Clicking the newer item's background starts the player with the video as JSON in an
        // extra, which is checked for id 102.
        newest.findViewById(ViewIds.item_background).performClick();
        assertTrue(started(VideoPlayerActivity.class).getStringExtra("KEY_O_VIDEO_BEAN").contains("\"id\":102"));
    }

    @Test
    public void vipTabShowsThreePricesAndALoggedOutClickBuysAfterTheLogin() throws Exception {
        YogaPaymentFragment tab = open(YogaPaymentFragment.class);
        awaitText(tab, "¥168/年");
        TextView yearRemark = tab.getView().findViewById(ViewIds.one_year_remark);
        assertEquals("原价¥198", yearRemark.getText().toString());
        // A bitwise check of the strike-through flag on the original-price text.
        assertTrue((yearRemark.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertNotNull(find(tab.getView(), "¥108/半年"));
        assertNotNull(find(tab.getView(), "¥25/月"));

        // With the agreement preference set, the logged-out click goes to LoginActivity, and
        // nothing else is queued after it.
        PrefUtils.getPreferences(context).edit().putBoolean("KEYSP_TV_AGREE_PROTOCOL", true).commit();
        tab.getView().findViewById(ViewIds.six_month_layout).performClick();
        started(LoginActivity.class);
        assertNull(shadowOf(host).getNextStartedActivity());

        // Logging in through UserManager is what then starts QrPaymentActivity for the six-month
        // product, whose JSON carries id 102.
        this.<TvLoginResponse>call(l -> UserManager.getInstance().requestTVLogin(context, "13800000002", "123456", l));
        assertTrue(started(QrPaymentActivity.class).getStringExtra("PRODUCT_BEAN").contains("\"id\":102"));
    }

    @Test
    public void recommendStripMarksNewOnesAndOpensARecommendUrl() throws Exception {
        InfoCache.getInstance().queryRecommends(context);
        // queryRecommends takes no listener, so the test polls until the list is cached.
        await(() -> InfoCache.getInstance().getTvRecommends() != null);
        AppBonusListFragment tab = open(AppBonusListFragment.class);
        final RecyclerView grid = tab.getView().findViewById(ViewIds.gridView);
        // The first holder exists only after the grid has bound position 0.
        await(() -> grid.findViewHolderForAdapterPosition(0) != null);
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, first.findViewById(ViewIds.newIndicator).getVisibility());

        first.performClick();
        assertEquals(server.url() + "/campaign/summer.html", started(WebViewActivity.class).getStringExtra("web_url"));
        // Besides opening the page, the click marks recommend 1 as read in InfoCache.
        assertTrue(InfoCache.getInstance().isRecommendRead(1));
    }

    @Test
    public void newGiftTabPollsUntilTheQrCodeIsScannedThenCompletes() throws Exception {
        // A copy-on-write list, so the test can read it while the listener adds to it.
        final List<String> posted = new CopyOnWriteArrayList<String>();
        NotificationCenter.OnEventListener listener = (name, param) -> posted.add(name);
        NotificationCenter.getInstance().addListener(listener, "NOTIFICATION_TV_NEW_GIFT");
        try {
            YogaNewGiftFragment tab = open(YogaNewGiftFragment.class);
            // 7 s of idle with no scan must post nothing, which shows that polling alone does not
            // complete the gift.
            idle(7000);
            assertTrue(posted.isEmpty());

            // Reads the fragment's private sessionId by reflection, so the test server can scan
            // that exact QR session for a user.
            Field session = YogaNewGiftFragment.class.getDeclaredField("sessionId");
            session.setAccessible(true);
            server.users.scanQrCode((String) session.get(tab), "13800000002");
            await(() -> posted.contains("NOTIFICATION_TV_NEW_GIFT"));
            assertTrue(AppConfig.getInstance().isLoggedIn());
        } finally {
            // Removed in finally, so the listener does not stay on the shared NotificationCenter
            // for later tests.
            NotificationCenter.getInstance().removeListener(listener);
        }
    }
}
