/*
 * Checks the full-screen ad's download button. After the main ads are fetched into InfoCache, the
 * activity downloads the ad's APK through MovementDownloadManager, shows the progress, finishes,
 * and starts the package installer. The file lands under the manager's storage root in its
 * download folder, named from the URL path with the slashes removed.
 */
package com.pelvadex.tv.module.adv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.download.MovementDownloadManager;
import common.core.lib.manager.info.InfoCache;
import common.core.lib.model.response.InfoResponse;
import lib.tv.common.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import server.standin.ServerTestCase;

public class FullScreenAdvActivityTest extends ServerTestCase {

    @Test
    public void theDownloadButtonFetchesTheAdsApkWithProgressAndAsksToInstallIt() throws Exception {
        // The ad shown comes from this cached ads response, so it is fetched before the activity
        // is built.
        this.<InfoResponse>call(l -> InfoCache.getInstance().queryMainAds4YogaTv(context, l));
        final FullScreenAdvActivity activity = Robolectric.buildActivity(FullScreenAdvActivity.class).setup().get();
        activity.findViewById(R.id.download_btn).performClick();
        await(activity::isFinishing);
        // A short idle after finishing lets any queued work run before the checks.
        idle(100);

        assertEquals("100%", ((TextView) activity.findViewById(R.id.download_progress)).getText().toString());
        // the app names the file after the URL's path without its slashes: /app/yoga-tv.apk
        File apk = new File(MovementDownloadManager.getInstance().storageRoot(), "下载/appyoga-tv.apk");
        assertArrayEquals(server.downloads.apk, Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("appyoga-tv.apk", install.getData().getLastPathSegment());
    }
}
