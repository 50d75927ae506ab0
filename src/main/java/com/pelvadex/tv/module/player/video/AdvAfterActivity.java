/*
 * Shows one advert after a video, then posts NOTIFICATION_ADV_AFTER_VIDEO_FINISH and closes.
 * initContent reads the advert from JSON. On Wi-Fi with a video URL it plays the pre-downloaded
 * file with the system or ijk player; otherwise it shows the advert image. A countdown timer
 * starts once the video is prepared or the image has loaded, refreshes the seconds label, and ends
 * the advert at zero. Errors, a missing file, the load timeouts, back and onStop all end it early
 * through finishAdvert.
 */
package com.pelvadex.tv.module.player.video;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import app.core.base.bean.Advert;
import app.core.base.logic.adv.AdvManager;
import app.config.AppConfig;
import app.download.DownloadManager;
import app.core.base.util.ThreadUtils;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.UiEvent;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.core.util.NetworkUtils;
import com.talrizo.core.util.PeriodicTask;
import com.talrizo.core.util.StringUtils;
import com.talrizo.core.util.TaskTimer;
import com.pelvadex.tv.app.AdvActions;
import com.pelvadex.tv.app.BaseActivityTV;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class AdvAfterActivity extends BaseActivityTV {
    private Advert advert;
    /**
     * Countdown length in ms used for images. The prepared-video path overwrites it with the
     * video's duration. The ticks read it when they have no player.
     */
    long countdownMillis = 10000L;
    /**
     * At most one countdown is kept, because starting another cancels this one first.
     */
    private PeriodicTask timer;
    private boolean useSystemPlayer = true;

    /**
     * All exits come here. Each player is stopped only if visible, then the
     * finish notification is posted.
     */
    final void finishAdvert(boolean isAdvert, boolean isBackBtnPressed) {
        // Back, onStop and the countdown each end the advert: only the first one counts.
        if (this.isFinishing()) {
            return;
        }
        VideoView videoView = this.findViewById(ViewIds.advVideo);
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            videoView.stopPlayback();
        }

        com.pelvadex.tv.ui.video.ijkplayer.VideoView ijkPlayer = this.findViewById(ViewIds.advIjkVideo);
        if (ijkPlayer != null && ijkPlayer.getVisibility() == View.VISIBLE) {
            ijkPlayer.stopPlayback();
        }

        // Posted before finish, and only by the first call thanks to the isFinishing guard.
        NotificationCenter.getInstance().postNotification("NOTIFICATION_ADV_AFTER_VIDEO_FINISH", null);
        this.finish();
    }

    private void playIjkVideo() {
        com.pelvadex.tv.ui.video.ijkplayer.VideoView ijkPlayer = this.findViewById(ViewIds.advIjkVideo);
        VideoView adv = this.findViewById(ViewIds.advVideo);
        // Only the ijk view stays visible; the other player and the image are hidden.
        adv.setVisibility(View.GONE);
        LazyLoadingImageView imgAdv = this.findViewById(ViewIds.advImage);
        ijkPlayer.setVisibility(View.VISIBLE);
        imgAdv.setVisibility(View.GONE);
        this.showLoading(false);
        // Once prepared, the listener starts the countdown from the video's duration and calls
        // start again.
        ijkPlayer.setOnPreparedListener(new IjkVideoPreparedListener(this, ijkPlayer));
        ijkPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // A playback error ends the advert rather than showing an error.
                AdvAfterActivity.this.finishAdvert(false, false);
                return true;
            }
        });
        File videoDir = DownloadManager.getInstance().videoDir();
        // Only a file already downloaded under the video directory, located by the video URL, is
        // played. Without it the advert ends at once.
        String videoPath = DownloadManager.getInstance().buildFilePath(videoDir.getAbsolutePath(), this.advert.getVideoUrl());
        if (StringUtils.fileExists(videoPath)) {
            ijkPlayer.setVideoPath(videoPath);

            try {
                // A failing start is ignored and left to the duration check below.
                ijkPlayer.start();
            } catch (Exception ignored) {
            }

            // Gives up if the video still has no duration after 2 s.
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ( ijkPlayer != null && ijkPlayer.getDuration() <= 0) {
                        AdvAfterActivity.this.finishAdvert(false, false);
                    }

                }
            }, 2000L);
        } else {
            this.finishAdvert(false, false);
        }

    }

    private void showImage() {
        VideoView player = this.findViewById(ViewIds.advVideo);
        com.pelvadex.tv.ui.video.ijkplayer.VideoView ijkPlayer = this.findViewById(ViewIds.advIjkVideo);
        LazyLoadingImageView imgAdv = this.findViewById(ViewIds.advImage);
        player.setVisibility(View.GONE);
        ijkPlayer.setVisibility(View.GONE);
        imgAdv.setVisibility(View.VISIBLE);
        imgAdv.setScaleType(ImageView.ScaleType.FIT_XY);
        imgAdv.setImageGotListener(new LazyLoadingImageView.OnImageLoadListener() {
            @Override
            public void onImageLoaded(LazyLoadingImageView imageView, boolean fromWeb) {
                // Once the image has loaded, the countdown uses the advert's duration if it is
                // positive, else 10 s, and runs without a player.
                AdvAfterActivity.this.countdownMillis = AdvAfterActivity.this.advert.getDuration() != null && AdvAfterActivity.this.advert.getDuration() > 0L ? AdvAfterActivity.this.advert.getDuration() : 10000L;
                AdvAfterActivity.this.startSystemCountdown(null);
            }
        });
        imgAdv.setImageWithSize(this.advert.getImageUrl(), "");
        // The timeout counts from the load request, so it also covers slow downloads.
        this.startImageTimeout();
    }

    private void playSystemVideo() {
        final com.pelvadex.tv.ui.video.VideoView systemPlayer = this.findViewById(ViewIds.advVideo);
        com.pelvadex.tv.ui.video.ijkplayer.VideoView ijkPlayer = this.findViewById(ViewIds.advIjkVideo);
        LazyLoadingImageView imgAdv = this.findViewById(ViewIds.advImage);
        systemPlayer.setVisibility(View.VISIBLE);
        ijkPlayer.setVisibility(View.GONE);
        imgAdv.setVisibility(View.GONE);
        this.showLoading(false);
        systemPlayer.setOnPreparedListener(new SystemVideoPreparedListener(this, systemPlayer));
        systemPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                AdvAfterActivity.this.finishAdvert(false, false);
                return true;
            }
        });
        File videoDir = DownloadManager.getInstance().videoDir();
        String videoPath = DownloadManager.getInstance().buildFilePath(videoDir.getAbsolutePath(), this.advert.getVideoUrl());
        if (StringUtils.fileExists(videoPath)) {
            systemPlayer.setVideoPath(videoPath);

            try {
                systemPlayer.start();
            } catch (Exception ignored) {
            }

            // Gives up if the video still has no duration after 2 s.
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (systemPlayer != null && systemPlayer.getDuration() <= 0) {
                        AdvAfterActivity.this.finishAdvert(false, false);
                    }

                }
            }, 2000L);
        } else {
            this.finishAdvert(false, false);
        }

    }

    /**
     * A null player makes the ticks count countdownMillis down by the clock. Unlike the ijk
     * version, this also shows the back view. Every start records the advert as shown.
     */
    final void startSystemCountdown(com.pelvadex.tv.ui.video.VideoView systemPlayer) {
        if (this.timer != null) {
            this.timer.cancel();
        }

        this.timer = new SystemCountdownTimer(this, systemPlayer);
        TaskTimer.schedule(this.timer, 0L, 100L);
        this.findViewById(ViewIds.leftTimeContainer).setVisibility(View.VISIBLE);
        this.findViewById(ViewIds.back).setVisibility(View.VISIBLE);
        AdvManager.getInstance().recordShown(this.advert);
    }

    /**
     * Same sequence as startSystemCountdown, but for the ijk player and without showing the back
     * view.
     */
    final void startIjkCountdown(com.pelvadex.tv.ui.video.ijkplayer.VideoView ijkPlayer) {
        if (this.timer != null) {
            this.timer.cancel();
        }

        this.timer = new IjkCountdownTimer(this, ijkPlayer);
        TaskTimer.schedule(this.timer, 0L, 100L);
        this.findViewById(ViewIds.leftTimeContainer).setVisibility(View.VISIBLE);
        AdvManager.getInstance().recordShown(this.advert);
    }

    final void updateLeftTime(long leftMillis) {
        TextView txtLeftTime = this.findViewById(ViewIds.leftTime);
        if (txtLeftTime != null) {
            // Shows whole seconds, truncated and never negative: 9400 ms shows 9, and -100 ms
            // shows 0.
            txtLeftTime.setText("" + Math.max(0L, leftMillis / 1000));
        }

    }

    // Gives up if the image has not loaded within 4 s.
    private void startImageTimeout() {
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                LazyLoadingImageView imgAdv = AdvAfterActivity.this.findViewById(ViewIds.advImage);
                if (imgAdv != null && (!imgAdv.isLoaded() || !imgAdv.isLoaded())) {
                    AdvAfterActivity.this.finishAdvert(false, false);
                }

            }
        }, 4000L);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        this.setContentView(LayoutIds.adv_video_pre);
        this.useSystemPlayer = AppConfig.getInstance().isDefaultPlayer();
        // The advert arrives as JSON under KEY_O_ADVERMENTS in the bundle this method receives.
        this.advert = JsonUtils.fromJsonString(savedInstanceState.getString("KEY_O_ADVERMENTS"), Advert.class);
        this.findViewById(ViewIds.leftTimeContainer).setVisibility(View.GONE);
        boolean isWifiConn = NetworkUtils.isWifiConnected(this);
        // Goes on only with an advert and either Wi-Fi or a non-blank image URL. For example, no
        // Wi-Fi and no image ends the advert at once.
        if (this.advert != null && (isWifiConn || this.advert.getImageUrl() != null && this.advert.getImageUrl().trim().length() != 0)) {
            // Video needs both Wi-Fi and a video URL; otherwise the image is shown, even on Wi-Fi.
            if (isWifiConn && this.advert.getVideoUrl() != null) {
                if (this.useSystemPlayer) {
                    this.playSystemVideo();
                } else {
                    this.playIjkVideo();
                }
            } else {
                this.showImage();
            }

            // A click anywhere counts as an advert click and opens its action, but only when it
            // has a landing URL.
            this.findViewById(ViewIds.fragmentRootView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AdvAfterActivity.this.advert != null && AdvAfterActivity.this.advert.getLandingUrl() != null && AdvAfterActivity.this.advert.getLandingUrl().trim().length() > 0) {
                        AdvManager.getInstance().recordClick(AdvAfterActivity.this.advert);
                        AdvActions.handleAdvClicked(AdvAfterActivity.this, AdvAfterActivity.this.advert, null);
                    }

                }
            });
        } else {
            this.finishAdvert(false, false);
        }
    }

    @Override
    public void onBackPressed() {
        this.finishAdvert(true, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends the advert just as back does.
        this.finishAdvert(true, true);
    }

    @Override
    protected void reloadUi(UiEvent event) {
    }
}
