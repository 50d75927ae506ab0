package com.pelvadex.tv.module.video.finish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.anim.ViewIds;

import com.pelvadex.tv.app.MainApplication;
import com.talrizo.core.app.NotificationCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.standin.ServerTestCase;

@Config(application = MainApplication.class)
public class DakaActivityTest extends ServerTestCase {

    /**
     * Fixed extras that the first test reads back on screen: 600 seconds of training and 45 kcal.
     * Only KEY_B_BACK2MAIN changes between tests.
     */
    private Intent intent(boolean backToMain) {
        return new Intent(context, DakaActivity.class).putExtra("KEY_L_UTHID", 5L).putExtra("KEY_B_BACK2MAIN", backToMain)
                .putExtra("KEY_S_TITLE", "第一天 唤醒身体").putExtra("KEY_I_PROGRAM_ID", 1).putExtra("KEY_I_VIDEO_ID", 101)
                .putExtra("KEY_I_SECOND", 600).putExtra("KEY_I_KCAL", 45);
    }

    private DakaActivity open(boolean backToMain) throws Exception {
        final DakaActivity daka = Robolectric.buildActivity(DakaActivity.class, intent(backToMain)).setup().get();
        // The layout may be absent or hidden right after setup, so the null check comes before the
        // visibility check and await keeps advancing the looper until both hold.
        await(() -> daka.findViewById(ViewIds.daka_layout) != null && daka.findViewById(ViewIds.daka_layout).getVisibility() == View.VISIBLE);
        return daka;
    }

    @Test
    public void showsTheProgramPosterWithTheTrainingAndSwapsOnceThePhoneReadIt() throws Exception {
        final DakaActivity daka = open(false);
        assertEquals("第一天 唤醒身体", ((TextView) daka.findViewById(ViewIds.title)).getText().toString());
        assertEquals("45", ((TextView) daka.findViewById(ViewIds.kcal_value)).getText().toString());
        // 600 seconds is 10 minutes and 0 seconds, so the time reads "10:00".
        assertEquals("10:00", ((TextView) daka.findViewById(ViewIds.time_value)).getText().toString());
        assertNotNull(((ImageView) daka.findViewById(ViewIds.qrImage)).getDrawable());

        server.content.readShownPosters();
        await(() -> daka.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof DakaActivity.Daka2Fragment);
    }

    @Test
    public void thePosterCheckStoppedWhileTheScreenIsAwayGoesOnWhenItComesBack() throws Exception {
        // A one-element array, so the listener lambda can set a flag the test thread reads.
        final boolean[] checking = new boolean[1];
        // The flag is set when this notification is posted, so the test knows the poster check ran
        // at least once before the screen goes away.
        NotificationCenter.getInstance().addListener((name, param) -> checking[0] = true, "NOTIFICATION_VIDEO_FINISH_SHOWN_POSTER");
        final ActivityController<DakaActivity> daka = Robolectric.buildActivity(DakaActivity.class, intent(false)).setup();
        await(() -> checking[0]);
        // The posters are read only while the screen is stopped, so the swap awaited after the
        // restart can only come from the check going on again.
        daka.pause().stop();
        server.content.readShownPosters();
        daka.restart().start().resume();
        await(() -> daka.get().getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof DakaActivity.Daka2Fragment);
    }

    @Test
    public void backWithBackToMainOpensTheMainScreen() throws Exception {
        DakaActivity daka = open(true);
        daka.onBackPressed();
        // With KEY_B_BACK2MAIN true, back must start an activity whose class name ends in
        // MainActivity.
        assertTrue(shadowOf(daka).getNextStartedActivity().getComponent().getClassName().endsWith("MainActivity"));
    }
}
