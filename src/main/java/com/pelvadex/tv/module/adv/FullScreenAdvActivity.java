/*
 * Shows a full-screen advertisement taken from InfoCache and lets the user download the advertised
 * file. initContent uses the static cachedBitmap as the background and shows a poster with
 * download and cancel buttons. Clicking download swaps the poster for a progress panel and starts
 * a DownloadJob that reports to downloadListener. The listener writes percentages into
 * progressText and closes the activity on error, cancel or success. After success it passes the
 * file name derived from the advertisement URL to ActivityNavigator.installApk. With no
 * advertisement cached, the screen closes at once.
 */
package com.pelvadex.tv.module.adv;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import lib.core.common.bean.AdvBean;
import common.core.lib.manager.info.InfoCache;
import app.download.DownloadItem;
import app.download.DownloadJob;
import app.download.DownloadManager;
import app.download.MovementDownloadManager;
import lib.tv.common.R;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.UiEvent;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.ErrorHandler;
import com.pelvadex.tv.app.ActivityNavigator;
import com.pelvadex.tv.app.BaseActivityTV;

import java.io.File;
import java.lang.ref.SoftReference;

public class FullScreenAdvActivity extends BaseActivityTV {

    private TextView progressText;

    /**
     * Background image for the advertisement, held softly so the collector may reclaim it.
     * initContent reads it and onDestroy drops it, so a cleared or never-set reference leaves the
     * background empty.
     */
    public static SoftReference<Bitmap> cachedBitmap;
    /**
     * Every job started from the download button reports here, and each ending callback (error,
     * cancel, success) finishes the activity.
     */
    private DownloadJob.ProgressListener downloadListener = new DownloadJob.ProgressListener() {
        @Override
        public void onStart(DownloadJob job) {
        }

        @Override
        public void onError(DownloadJob job, DownloadItem downloadItem, int code) {
            ErrorHandler.showToast(getContext(), "下载出错了");
            finish();
        }

        @Override
        public void onProgress(DownloadJob job, DownloadItem item) {
            // Percent of bytes received, computed in float so integer division does not truncate
            // it to 0: 512 of 2048 gives 0.25 * 100 = 25.
            final int progress = (int) (item.getPosition() / (float)item.getLengthPrefer() * 100);
            // Progress arrives on the download job's callback, so the text update is posted to the
            // UI thread; progress is final so the Runnable can capture it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressText.setText(progress + "%");
                }
            });
        }

        @Override
        public void onCancel(DownloadJob job) {
            ErrorHandler.showToast(getContext(), "下载取消了");
            finish();
        }

        @Override
        public void onSuccess(DownloadJob job) {
            ErrorHandler.showToast(getContext(), "下载成功了");
            finish();
            // The advertisement is read again from InfoCache rather than captured, so the install
            // step is skipped if the cache no longer holds one.
            AdvBean adv = InfoCache.getInstance().getFullScreenAdv();
            if (adv != null) {
                ActivityNavigator.installApk(AppInfo.getInstance().getCurrentActivity(), DownloadManager.getInstance().fileNameFromUrl(adv.getUrl()));
            }
        }
    };

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fullscreen_adv);
        final AdvBean adv = InfoCache.getInstance().getFullScreenAdv();
        if (adv != null) {
            Bitmap bm = null;
            // With no cached bitmap, bm stays null and setImageBitmap leaves the background empty.
            if (cachedBitmap != null) {
                bm = cachedBitmap.get();
            }
            ImageView bgImageView = (ImageView) findViewById(R.id.background_image);
            if (bgImageView != null) {
                bgImageView.setImageBitmap(bm);
            }
            progressText = (TextView) findViewById(R.id.download_progress);
            final View posterLayout = findViewById(R.id.download_poster_layout);
            posterLayout.setVisibility(View.VISIBLE);
            LazyLoadingImageView posterImageV = (LazyLoadingImageView) posterLayout.findViewById(R.id.download_poster_img);
            posterImageV.loadImageWithSize(adv.getContent(), "");
            View downloadBtn = posterLayout.findViewById(R.id.download_btn);
            // Focus starts on the download button, so the remote's select key acts on it first.
            downloadBtn.requestFocus();
            downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The poster is hidden and the progress panel shown, with the text reset to 0%
                    // before the first onProgress arrives.
                    findViewById(R.id.download_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.download_poster_layout).setVisibility(View.GONE);
                    View downloadLayout = FullScreenAdvActivity.this.findViewById(R.id.download_layout);
                    downloadLayout.setVisibility(View.VISIBLE);
                    ((TextView) downloadLayout.findViewById(R.id.download_content)).setText("正在下载 " + adv.getTitle());
                    progressText.setText("0%");

                    // The job writes into a subfolder of the storage root; concatenating the File
                    // uses its path string.
                    File destDir = MovementDownloadManager.getInstance().storageRoot();
                    DownloadJob job = DownloadManager.getInstance().enqueueJob(destDir + "/下载", adv.getUrl());
                    job.start(downloadListener);
                }
            });
            posterLayout.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        else {
            this.finish();
        }
    }

    @Override
    protected void reloadUi(UiEvent event) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference lets the bitmap be collected once this screen is gone,
        // instead of the class keeping it alive.
        cachedBitmap = null;
    }

}
