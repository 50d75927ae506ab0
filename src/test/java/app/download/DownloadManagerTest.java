/*
 * Tests the downloader against the test server's APK. In the first test a job is cancelled at its
 * first progress, its partial position is saved in memory and in preferences, and a second start
 * resumes with a byte range and completes with one record. In the second test a Wi-Fi change
 * notification stops a running Wi-Fi-only job, which ends cancelled and shows a toast.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.core.util.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.standin.DownloadApi;
import server.standin.ServerTestCase;

public class DownloadManagerTest extends ServerTestCase {

    /** Remembers how a job ended; cancels it at its first progress when asked to. */
    static class Ending implements DownloadJob.ProgressListener {
        /**
         * When true, the listener cancels from inside the first onProgress, so the cancel happens
         * mid-download with part of the file written.
         */
        final boolean cancelAtFirstProgress;
        /**
         * This field is volatile because the download's callbacks set it while the test thread
         * polls it in await.
         */
        volatile String how;

        Ending(boolean cancelAtFirstProgress) {
            this.cancelAtFirstProgress = cancelAtFirstProgress;
        }

        public void onStart(DownloadJob job) {
        }

        public void onProgress(DownloadJob job, DownloadItem item) {
            if (cancelAtFirstProgress) {
                job.cancel();
            }
        }

        public void onError(DownloadJob job, DownloadItem item, int code) {
            how = "error " + code;
        }

        public void onCancel(DownloadJob job) {
            how = "cancel";
        }

        public void onSuccess(DownloadJob job) {
            how = "success";
        }
    }

    @Test
    public void aCancelledDownloadIsStoredAndResumesFromItsPosition() throws Exception {
        final String url = server.url() + DownloadApi.APK_PATH;
        File file = new File(context.getFilesDir(), "下载/yoga-tv.apk");
        DownloadManager.DownloadParams params = new DownloadManager.DownloadParams();
        params.url = url;
        params.file = file.getAbsolutePath();
        List<DownloadManager.DownloadParams> list = Collections.singletonList(params);

        final Ending first = new Ending(true);
        final DownloadJob job = DownloadManager.getInstance().startDownload(true, list);
        job.start(first);
        await(() -> first.how != null);
        assertEquals("cancel", first.how);
        long stored = job.getInfo().getItems().get(0).getPosition();
        // The stored position must lie strictly between 0 and the APK length, which proves that
        // part of the file was written but not all of it.
        assertTrue(stored > 0 && stored < server.downloads.apk.length);
        // getLengthPrefer holds the full size the server reported, here the whole APK length.
        assertEquals(server.downloads.apk.length, job.getInfo().getItems().get(0).getLengthPrefer());
        DownloadInfo saved = null;
        // The saved list is read back under KEY_FILE_DOWNLOAD_INFO; the loop keeps the last record
        // matching the URL, and its position must equal the one in memory.
        for (DownloadInfo info : StringUtils.loadList(context, "KEY_FILE_DOWNLOAD_INFO", DownloadInfo.class)) {
            if (DownloadInfo.isMatchUrl(info, url, true)) {
                saved = info;
            }
        }
        assertEquals(stored, saved.getItems().get(0).getPosition());
        // Before starting again, the test waits until the pool no longer holds the cancelled job.
        await(() -> DownloadPool.getInstance().findJobByInfo(job.getInfo()) == null);

        final Ending second = new Ending(false);
        DownloadManager.getInstance().startDownload(true, list).start(second);
        await(() -> second.how != null);
        assertEquals("success", second.how);
        // The server saw exactly one range request, bytes=stored-; for example, with 4096 bytes
        // kept it asks for bytes=4096-, so only the rest is fetched.
        assertEquals(Collections.singletonList("bytes=" + stored + "-"), server.downloads.ranges);
        assertArrayEquals(server.downloads.apk, Files.readAllBytes(file.toPath()));
        // Resuming must reuse the record, so exactly one download info matches the URL afterwards,
        // not one per start.
        int records = 0;
        for (DownloadInfo info : DownloadManager.getInstance().getDownloadInfos()) {
            records += DownloadInfo.isMatchUrl(info, url, true) ? 1 : 0;
        }
        assertEquals(1, records);
    }

    @Test
    public void losingWifiStopsARunningWifiOnlyDownload() throws Exception {
        // An activity is set up before the job, and the final assertion reads the latest toast
        // shown.
        Robolectric.buildActivity(Activity.class).setup();
        DownloadInfo info = JsonUtils.fromJsonString("{\"onlyWifi\":true,\"items\":[{\"url\":\"" + server.url() + DownloadApi.APK_PATH
                + "\",\"file\":\"" + new File(context.getFilesDir(), "wifi.apk") + "\"}]}", DownloadInfo.class);
        // The latch running opens at the first progress, and resume holds the download thread
        // inside onProgress, so the Wi-Fi notice arrives while the job is certainly still running.
        final CountDownLatch running = new CountDownLatch(1), resume = new CountDownLatch(1);
        Ending ending = new Ending(false) {
            @Override
            public void onProgress(DownloadJob job, DownloadItem item) {
                running.countDown();
                try {
                    resume.await();
                } catch (InterruptedException e) {
                }
            }
        };
        // The job is built from JSON with onlyWifi true and enqueued straight into the pool,
        // without startDownload.
        DownloadPool.getInstance().enqueue(new DownloadJob(info)).start(ending);
        assertTrue(running.await(10, TimeUnit.SECONDS));
        // Robolectric's network is mobile data: the Wi-Fi change finds no Wi-Fi
        NotificationCenter.getInstance().postNotification("NOTIFICATION_WIFI_STATE_CHANGE", null);
        // Releasing the held thread lets the job go on, and it must then end as cancelled rather
        // than succeed or report an error.
        resume.countDown();
        await(() -> ending.how != null);
        assertEquals("cancel", ending.how);
        // The latest toast must be the downloader's notice for this Wi-Fi stop.
        assertEquals("wifi已断开，下载暂停", ShadowToast.getTextOfLatestToast());
    }
}
