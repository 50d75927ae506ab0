/*
 * Drives UpgradeManager's update dialog on a bare activity against the test server. The first test
 * clicks upgrade and waits for the dialog to close, then checks the downloaded APK's bytes and the
 * install intent sent to the application. The second shows a forced upgrade, presses back and
 * confirms leaving, which finishes the activity.
 */
package com.pelvadex.tv.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import app.res.anim.ViewIds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import server.standin.DownloadApi;
import server.standin.ServerTestCase;

public class UpgradeManagerTest extends ServerTestCase {

    @Test
    public void theDialogDownloadsTheApkUnderTheUrlsFileNameAndInstallsIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The false flag marks this upgrade optional; the forced case below passes true and loses
        // its ignore button.
        UpgradeManager.getInstance().showUpdateDialog(activity, server.url() + DownloadApi.APK_PATH, false, "新版本", true);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ViewIds.upgrade).performClick();
        await(() -> !dialog.isShowing());

        // The file is named after the URL's last path segment and sits under talrizo/upgrade in
        // external storage.
        File apk = new File(Environment.getExternalStorageDirectory(), "talrizo/upgrade/yoga-tv.apk");
        assertArrayEquals(server.downloads.apk, Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install URI comes from the app's file provider rather than a file path, which is why
        // the installer needs the read grant checked below.
        assertEquals("com.pelvadex.tv.common.file.provider", install.getData().getAuthority());
        assertEquals("yoga-tv.apk", install.getData().getLastPathSegment());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void backOnAMandatoryUpgradeAsksAndThenLeavesTheApp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpgradeManager.getInstance().showUpdateDialog(activity, server.url() + DownloadApi.APK_PATH, true, "必须更新", true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A forced upgrade hides the ignore button, leaving back as the only way out.
        assertEquals(View.GONE, dialog.findViewById(ViewIds.ignore).getVisibility());

        // Back does not dismiss the dialog; it opens a confirmation alert, and the activity stays
        // open until that alert is accepted.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认取消更新？", shadowOf(confirm).getMessage().toString());
        assertFalse(activity.isFinishing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing is checked only after a short idle, so it may be posted rather than immediate.
        idle(100);
        assertTrue(activity.isFinishing());
    }
}
