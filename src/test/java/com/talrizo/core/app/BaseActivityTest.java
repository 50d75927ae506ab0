/*
 * Tests BaseActivity's hooks through a minimal subclass built by Robolectric. It covers extras
 * handed to initContent, refreshUi reaching reloadUi on the main thread, the loading dialog, and
 * the timed view shown by ErrorHandler.showToast.
 */
package com.talrizo.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.talrizo.core.util.ErrorHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseActivityTest {

    /**
     * Records what the hooks receive, for the assertions: the bundle, how many reloads ran and the
     * thread of the last one.
     */
    public static class Screen extends BaseActivity<UiEvent> {
        Bundle content;
        int reloads;
        Thread reloadThread;

        @Override
        protected void initContent(Bundle bundle) {
            content = bundle;
        }

        @Override
        protected void reloadUi(UiEvent event) {
            reloads++;
            reloadThread = Thread.currentThread();
        }
    }

    @Test
    public void hookGetsExtrasAndRefreshReloadsOnMainThread() throws Exception {
        Intent intent = new Intent().putExtra("KEY_I_PROGRAM_ID", 7);
        final Screen screen = Robolectric.buildActivity(Screen.class, intent).setup().get();
        // initContent gets the intent's extras as a bundle, so the int put under KEY_I_PROGRAM_ID
        // reads back as 7.
        assertEquals(7, screen.content.getInt("KEY_I_PROGRAM_ID"));

        // refreshUi is called from another thread so the test can check where reloadUi runs.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                screen.refreshUi();
            }
        });
        worker.start();
        // join ensures the refresh was requested before the main looper is idled, so the single
        // idle call is enough to run it.
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.reloads);
        // The reload ran exactly once, and on the main looper's thread, not on the worker.
        assertSame(Looper.getMainLooper().getThread(), screen.reloadThread);
    }

    @Test
    public void hookGetsEmptyBundleWithoutExtras() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        assertNotNull(screen.content);
        // Without extras the hook still gets a non-null bundle, with size 0.
        assertEquals(0, screen.content.size());
    }

    @Test
    public void loadingIndicatorAndTimedToastViewComeAndGo() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        screen.showLoading();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        screen.hideLoading();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        TextView toast = new TextView(screen);
        // The view is shown for 3000 ms. It is still attached after 2999 ms and detached after the
        // last 1 ms.
        ErrorHandler.showToast(screen, toast, 3000L);
        assertNotNull(toast.getParent());
        ShadowLooper.idleMainLooper(2999, TimeUnit.MILLISECONDS);
        assertNotNull(toast.getParent());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertNull(toast.getParent());
    }
}
