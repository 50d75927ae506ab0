/*
 * Shows one advertisement, parsed from the fragment arguments, either as an image or as a video
 * played by the system VideoView or the ijk VideoView, and tells the hosting activity when it
 * ends. initView picks the path: a missing advert or one with no URLs ends at once, a video URL
 * wins over an image URL, and the AppConfig flag picks the player. A loaded image, or a prepared
 * system player, starts a countdown ticker that redraws the remaining seconds every 100 ms and
 * calls finishAdv when time runs out. Player errors, an invalid local file path and the two-second
 * load checks also call finishAdv, whose finished flag keeps later calls from reaching the
 * activity. durationMs, countdownTicker and finished are shared with the ticker and listener
 * classes, and onDestroyView cancels the ticker and stops the visible player.
 */
package com.pelvadex.tv.module.player.video;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.core.base.bean.Advert;
import app.core.base.logic.adv.AdvManager;
import app.core.base.util.ThreadUtils;
import app.config.AppConfig;
import app.download.DownloadManager;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import com.talrizo.core.app.UiEvent;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.ErrorHandler;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.core.util.PeriodicTask;
import com.talrizo.core.util.StringUtils;
import com.talrizo.core.util.TaskTimer;
import com.pelvadex.tv.app.AdvActions;
import com.pelvadex.tv.app.BaseActivityTV;
import com.pelvadex.tv.app.BaseFragmentTV;
import com.pelvadex.tv.ui.video.ijkplayer.VideoView;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;

@Deprecated
public class AdvAfterFragment extends BaseFragmentTV<UiEvent> {

    /**
     * Countdown length in ms, used by a ticker only when it has no video view. It defaults to
     * 10000, is replaced by the advert duration for images, and by the player duration in
     * SystemPreparedListener.
     */
    long durationMs = 10000;

    /**
     * Holds at most one active ticker: each start method cancels the previous one before replacing
     * it, and onDestroyView cancels it and sets it to null.
     */
    private PeriodicTask countdownTicker;

    private Advert advertisement;

    /**
     * Implemented by the hosting activity to learn that the ad ended. Here auto is true only when
     * a countdown ticker runs out, and every call passes false for backKey.
     */
    interface AdvFinishListener {
        void onFinish(boolean auto, boolean backKey);
    }

    /**
     * Set in initView from AppConfig: true plays through the system VideoView, false through the
     * ijk VideoView.
     */
    private boolean useDefaultPlayer  = true;

    /**
     * Set by the first finishAdv runnable that runs, so later runnables skip the activity
     * callback.
     */
    private boolean finished;

    /**
     * Runs 2000 ms after the image request and ends the ad only if the image view still exists and
     * reports not loaded; a loaded image leaves the countdown running.
     */
    private void checkImageLoadTimeout () {
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                LazyLoadingImageView imageView = findView(ViewIds.advImage);
                if (imageView != null && imageView.isLoaded() == false) {
                    finishAdv(false, false);
                }
            }
        }, 2000);
    }

    /**
     * The root is hidden right away, but the activity is notified from a posted runnable, so the
     * callback runs after the current call returns.
     */
    final void finishAdv(final boolean auto, final boolean backKey) {
        hideFragmentRoot();
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (!finished) {
                    finished = true;
                    try {
                        FragmentActivity activity = getActivity();
                        // A detached fragment gives a null activity, which fails instanceof, so
                        // nobody is notified even though finished is already true.
                        if (activity instanceof AdvFinishListener) {
                            ((AdvFinishListener)activity).onFinish(auto, backKey);
                        }
                    }
                    catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * Shows only the ijk view, then loads the advert's video from its local download path and
     * starts playback.
     */
    private void playWithIjkPlayer () {
        final VideoView ijkVideoView = findView(ViewIds.advIjkVideo);
        final android.widget.VideoView videoView = findView(ViewIds.advVideo);
        videoView.setVisibility(View.GONE);
        final LazyLoadingImageView imageView = findView(ViewIds.advImage);
        ijkVideoView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);

        showLoading(false);

        ijkVideoView.setOnPreparedListener(new IjkAfterPreparedListener(this, ijkVideoView));

        ijkVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                finishAdv(false, false);
                return true;
            }
        });
        // The file path is built from the download directory and the video URL; when it is not
        // valid the ad ends before any player is started.
        File base = DownloadManager.getInstance().videoDir();
        String path = DownloadManager.getInstance().buildFilePath(base.getAbsolutePath(), this.advertisement.getVideoUrl());
        if (StringUtils.isValid(path) == false) {
            finishAdv(false, false);
            return;
        }
        ijkVideoView.setVideoPath(path);
        try {
            ijkVideoView.start();
        }
        catch (Exception e) {

        }

        // give up when playback has not started after two seconds
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ijkVideoView != null) {
                    if (ijkVideoView.getDuration() <= 0) {
                        finishAdv(false, false);
                    }
                }
            }
        }, 2000);
    }

    /**
     * Shows only the image view, stretched with FIT_XY. Once the image callback fires, the
     * countdown starts with no video view, so the ticker counts wall-clock time against
     * durationMs.
     */
    private void showImageAd () {
        final com.pelvadex.tv.ui.video.VideoView videoView = findView(ViewIds.advVideo);
        final VideoView ijkVideoView = findView(ViewIds.advIjkVideo);
        final LazyLoadingImageView imageView = findView(ViewIds.advImage);
        videoView.setVisibility(View.GONE);
        ijkVideoView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageGotListener(new LazyLoadingImageView.OnImageLoadListener() {
            @Override
            public void onImageLoaded(LazyLoadingImageView view, boolean success) {
                // The success flag is not checked. A null or non-positive duration gives 10000,
                // and a duration of 5000 gives a 5000 ms countdown.
                durationMs = advertisement.getDuration() != null && advertisement.getDuration() > 0 ? advertisement.getDuration() : 10000;
                startSystemCountdown(null);
            }
        });
        imageView.setImageWithSize(this.advertisement.getImageUrl(), "");
        // Runs alongside the load: if the image has not loaded within 2000 ms, the ad ends without
        // a countdown.
        checkImageLoadTimeout();
    }

    /**
     * Same flow as the ijk path but with the system VideoView. SystemPreparedListener then sets
     * durationMs, starts the countdown and starts playback.
     */
    private void playWithSystemPlayer () {
        final com.pelvadex.tv.ui.video.VideoView videoView = findView(ViewIds.advVideo);
        final VideoView ijkVideoView = findView(ViewIds.advIjkVideo);
        ijkVideoView.setVisibility(View.GONE);
        final LazyLoadingImageView imageView = findView(ViewIds.advImage);
        videoView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);

        showLoading(false);

        videoView.setOnPreparedListener(new SystemPreparedListener(this, videoView));
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finishAdv(false, false);
                return true;
            }
        });

        File base = DownloadManager.getInstance().videoDir();
        String path = DownloadManager.getInstance().buildFilePath(base.getAbsolutePath(), this.advertisement.getVideoUrl());
        if (StringUtils.isValid(path) == false) {
            finishAdv(false, false);
            return;
        }
        videoView.setVideoPath(path);
        try {
            videoView.start();
        }
        catch (Exception e) {

        }

        // give up when playback has not started after two seconds
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoView != null) {
                    if (videoView.getDuration() <= 0) {
                        finishAdv(false, false);
                    }
                }
            }
        }, 2000);
    }

    /**
     * Replaces any running ticker with one that fires at once and then every 100 ms. It shows the
     * time and back views and records the advert as shown. A null videoView (the image case) makes
     * the ticker use durationMs and the wall clock.
     */
    final void startSystemCountdown(final com.pelvadex.tv.ui.video.VideoView videoView) {
        if (countdownTicker != null) {
            countdownTicker.cancel();
        }
        countdownTicker = new SystemCountdownTicker(this, videoView);
        TaskTimer.schedule(countdownTicker, 0, 100);
        findView(ViewIds.leftTimeContainer).setVisibility(View.VISIBLE);
        findView(ViewIds.back).setVisibility(View.VISIBLE);

        AdvManager.getInstance().recordShown(advertisement);
    }
    /**
     * Does the same for the ijk view, except that the back view stays hidden.
     */
    final void startIjkCountdown(final VideoView videoIjkView) {
        if (countdownTicker != null) {
            countdownTicker.cancel();
        }
        countdownTicker = new IjkCountdownTicker(this, videoIjkView);
        TaskTimer.schedule(countdownTicker, 0, 100);

        findView(ViewIds.leftTimeContainer).setVisibility(View.VISIBLE);

        AdvManager.getInstance().recordShown(advertisement);
    }

    /**
     * leftMs is in milliseconds and is shown as whole seconds rounded toward zero, never below 0.
     * For example, 9500 shows 9 and -1500 shows 0.
     */
    final void updateLeftTime(long leftMs) {
        TextView leftTime = findView(ViewIds.leftTime);
        if (leftTime != null) {
            leftTime.setText("" + Math.max(0, (leftMs / 1000)));
        }
    }

    @Override
    protected void reloadUi(UiEvent evt) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the adv_video_pre layout without attaching it; the parent attaches it.
        View view = inflater.inflate(LayoutIds.adv_video_pre, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The ticker is cancelled first, so no tick can update views that are being torn down.
        if (countdownTicker != null) {
            countdownTicker.cancel();
            countdownTicker = null;
        }
        com.pelvadex.tv.ui.video.VideoView videoView = findView(ViewIds.advVideo);
        // Only the visible player is stopped, because each path hides the player it does not use.
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            videoView.stopPlayback();
        }
        VideoView ijkVideoView = findView(ViewIds.advIjkVideo);
        if (ijkVideoView != null && ijkVideoView.getVisibility() == View.VISIBLE) {
            ijkVideoView.stopPlayback();
        }
        super.onDestroyView();
    }

    @Override
    protected void initView(Bundle args) {
        useDefaultPlayer = AppConfig.getInstance().isDefaultPlayer();
        // The advert arrives as JSON under this argument key. A parse that yields null, or an
        // advert without both URLs, ends the ad at once.
        String advertJson = args.getString("KEY_O_ADVERMENTS");
        this.advertisement =  JsonUtils.fromJsonString(advertJson, Advert.class);
        // The time display stays hidden until a countdown starts.
        findView(ViewIds.leftTimeContainer).setVisibility(View.GONE);
        if (advertisement == null
                ||  (TextUtils.isEmpty(advertisement.getVideoUrl()) && TextUtils.isEmpty(advertisement.getImageUrl()))) {
            finishAdv(false, false);
        }
        else {
            // When both URLs are set, the video is played and the image URL is ignored.
            if (TextUtils.isEmpty(advertisement.getVideoUrl())) {
                showImageAd();
            } else {
                if (useDefaultPlayer) {
                    ErrorHandler.showToast(getContext(), "默认播放器");
                    playWithSystemPlayer();
                } else {
                    ErrorHandler.showToast(getContext(), "~~软解播放器~~");
                    playWithIjkPlayer();
                }

            }


            // Set only when an advert is shown. A click records the click and opens the advert
            // action only if the landing URL is not blank after trimming.
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (advertisement != null) {
                        if (advertisement.getLandingUrl() != null && advertisement.getLandingUrl().trim().length() > 0) {

                            AdvManager.getInstance().recordClick(advertisement);
                            AdvActions.handleAdvClicked((BaseActivityTV)getActivity(), advertisement, null);
                        }
                    }
                }
            });
        }
    }
}
