/*
 * Shows one pre-roll advert before a video: a downloaded video in the Android or IJK view, or an
 * image. initView picks the path; prepared listeners or the image-load callback then start a
 * countdown task that updates the seconds label and ends the advert when time runs out. Errors, an
 * invalid local path and 2-second start or load timeouts end it early. Every ending goes through
 * finishAdv, which notifies the hosting activity at most once.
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
import app.core.base.bean.response.AdvListResponse;
import shared.core.base.model.response.ApiResponse;
import app.core.base.logic.ResultCallback;
import app.core.base.logic.adv.AdvManager;
import app.config.AppConfig;
import app.download.DownloadManager;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;
import app.core.base.util.ThreadUtils;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import com.talrizo.core.app.UiEvent;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.core.util.PeriodicTask;
import com.talrizo.core.util.StringUtils;
import com.talrizo.core.util.TaskTimer;
import com.pelvadex.tv.app.BaseFragmentTV;
import com.pelvadex.tv.ui.video.ijkplayer.VideoView;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class AdvPreFragment extends BaseFragmentTV<UiEvent> {

    private String pageTag;

    private Advert advert;

    /**
     * Set only by finishAdv on the UI thread, so the host hears just the first of the countdown,
     * error and timeout endings.
     */
    private boolean advFinished;

    /**
     * The single active countdown; starting a new one cancels the old one, as does onDestroyView.
     */
    private PeriodicTask timer;

    /**
     * Countdown length in ms used when no player view is given, as on the image path; image
     * loading sets it from the advert, the prepared runnables from the player.
     */
    long durationMs = 10000;
    // 开关：使用 Android 自带 MediaPlayer（true）或 IJK（false）
    private boolean useAndroidPlayer = true;


    /**
     * After 2000 ms, ends the advert as not played if the image view still reports not loaded; if
     * the view is gone by then it does nothing.
     */
    private void scheduleImageTimeout() {
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                LazyLoadingImageView imageView = findView(ViewIds.advImage);
                if (imageView == null) return;
                if (!imageView.isLoaded()) {
                    // 图片未在2s内加载完成，直接结束广告
                    finishAdv(false, false);
                }
            }
        }, 2000);
    }

    /**
     * Implemented by the hosting activity; played is true only when a countdown runs out, and
     * every call here passes false for drawerHasStudio.
     */
    interface AdvFinishListener {
        void onAdvFinished(boolean played, boolean drawerHasStudio);
    }

    /**
     * Stores the advert as JSON under KEY_O_ADVERMENTS in the fragment arguments.
     */
    public static final AdvPreFragment newInstance(Advert advert) {
        AdvPreFragment advPreFragment = new AdvPreFragment();

        BundleBuilder bb = BundleBuilder.create();
        bb.put("KEY_O_ADVERMENTS", JsonUtils.toJson(advert));

        advPreFragment.setArguments(bb.build());

        return advPreFragment;
    }

    /**
     * Loading is hidden on the calling thread, while the flag check and the listener call run on
     * the UI thread so racing triggers cannot both pass; a host that does not implement
     * AdvFinishListener is not notified.
     */
    final void finishAdv(final boolean played, final boolean drawerHasStudio) {
        hideLoading();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if(!advFinished) {
                    advFinished = true;
                    try {
                        FragmentActivity fragmentActivity = getActivity();
                        if (fragmentActivity instanceof AdvFinishListener) {
                            ((AdvFinishListener) fragmentActivity).onAdvFinished(played, drawerHasStudio);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        };
        ThreadUtils.runOnUiThread(runnable);
    }

    private void playIjkVideo() {
        final VideoView videoView = findView(ViewIds.advIjkVideo);
        findView(ViewIds.advVideo).setVisibility(View.GONE);
        final LazyLoadingImageView imageView = findView(ViewIds.advImage);
        videoView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        showLoading(false);
        videoView.setOnPreparedListener(new IjkPreparedListener(this, videoView));
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                finishAdv(false, false);
                return true;
            }
        });
        // The video plays from the local download directory, at a path derived from the advert's
        // video URL; a path failing StringUtils.isValid ends the advert before playback.
        File videoDir = DownloadManager.getInstance().videoDir();
        String path = DownloadManager.getInstance().buildFilePath(videoDir.getAbsolutePath(), this.advert.getVideoUrl());
        if (!StringUtils.isValid(path)) {
            finishAdv(false, false);
            return;
        }
        videoView.setVideoPath(path);
        try {
            videoView.start();
        } catch (Exception e) {

        }
        // Fallback: if not started within 2s, finish adv
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A duration still zero or negative after 2000 ms is taken to mean the player
                // never prepared.
                if (videoView != null && videoView.getDuration() <= 0) {
                    finishAdv(false, false);
                }
            }
        }, 2000);
    }

    private void showImageAdv() {
        final com.pelvadex.tv.ui.video.VideoView videoView = findView(ViewIds.advVideo);
        final VideoView ijkVideoView = findView(ViewIds.advIjkVideo);
        final LazyLoadingImageView imageView = findView(ViewIds.advImage);
        videoView.setVisibility(View.GONE);
        ijkVideoView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageGotListener(new LazyLoadingImageView.OnImageLoadListener() {
            @Override
            public void onImageLoaded(LazyLoadingImageView lazyLoadingImageView, boolean gotImage) {
                // Runs whether or not an image arrived. A null or non-positive advert duration
                // falls back to 10000, so null gives a 10 s countdown; with no video view passed,
                // the countdown measures durationMs from its own start time.
                durationMs = (advert.getDuration() != null && advert.getDuration() > 0) ? advert.getDuration() : 10000;
                startAndroidCountdown(null);
            }
        });
        imageView.setImageWithSize(advert.getImageUrl(), "");
        // 如果2秒内未加载完成则直接跳过广告
        scheduleImageTimeout();
    }

    private void playAndroidVideo() {
        final com.pelvadex.tv.ui.video.VideoView videoView = findView(ViewIds.advVideo);
        findView(ViewIds.advIjkVideo).setVisibility(View.GONE);
        final LazyLoadingImageView imageView = findView(ViewIds.advImage);
        videoView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        showLoading(false);
        videoView.setOnPreparedListener(new VideoPreparedListener(this, videoView));
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finishAdv(false, false);
                return true;
            }
        });
        File videoDir = DownloadManager.getInstance().videoDir();
        String path = DownloadManager.getInstance().buildFilePath(videoDir.getAbsolutePath(), this.advert.getVideoUrl());
        if (!StringUtils.isValid(path)) {
            finishAdv(false, false);
            return;
        }
        videoView.setVideoPath(path);
        try {
            videoView.start();
        } catch (Exception e) {

        }
        // Fallback: if not started within 2s, finish adv
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoView != null && videoView.getDuration() <= 0) {
                    finishAdv(false, false);
                }
            }
        }, 2000);
    }

    /**
     * Ties the countdown to the Android view, or to the wall clock when videoView is null, shows
     * the remaining-time label and records the advert as shown on every call.
     */
    final void startAndroidCountdown(com.pelvadex.tv.ui.video.VideoView videoView) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new ProgressTimerTask(this, videoView);
        // Each tick recomputes the time left from scratch, so the scheduling arguments 0 and 100
        // only affect how often the label refreshes.
        TaskTimer.schedule(timer, 0, 100);
        findView(ViewIds.leftTimeContainer).setVisibility(View.VISIBLE);
        AdvManager.getInstance().recordShown(advert);
    }

    final void startIjkCountdown(VideoView videoView) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new IjkProgressTimerTask(this, videoView);
        TaskTimer.schedule(timer, 0, 100);
        findView(ViewIds.leftTimeContainer).setVisibility(View.VISIBLE);
        AdvManager.getInstance().recordShown(advert);
    }

    /**
     * Shows whole seconds, truncated toward zero: 10200 ms shows 10, -900 ms gives 0 by integer
     * division, and max clamps -1000 ms or less to 0.
     */
    final void updateLeftTime(long leftTime) {
        TextView tv = findView(ViewIds.leftTime);
        if (tv != null) {
            tv.setText(Math.max(0L, leftTime / 1000) + "");
        }
    }

    /**
     * Requests adverts for slot TV_YOGA_VIDEO_PRE with pageTag; on success the first advert
     * becomes the current one and is cached. The callback receives null whether or not adverts
     * came back.
     */
    private void queryAdv(final ResultCallback<Void> callback) {
        AdvManager.getInstance().queryVideoPreTv(this.getContext(), "TV_YOGA_VIDEO_PRE", this.pageTag, new HttpExecutor.ActionListener<AdvListResponse>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse httpResponse, AdvListResponse advListResponse) {
                if(ApiResponse.isSuccess(advListResponse)){
                    if(advListResponse.getAdvers()!=null&&advListResponse.getAdvers().size()>0){
                        advert = advListResponse.getAdvers().get(0);
                        AdvManager.getInstance().cacheAdv(advert);
                    }
                }
                if(callback!=null){
                    callback.callback(null);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.adv_video_pre, container, false);
        return view;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The app setting overrides the field default: true selects the Android view, false the
        // IJK view.
        useAndroidPlayer = AppConfig.getInstance().isDefaultPlayer();
        // The advert parsed from this bundle key is replaced four lines below by the cached
        // advert, and only the cached one decides what is shown.
        this.advert = JsonUtils.fromJsonString(savedInstanceState.getString("KEY_O_ADVERMENTS"), Advert.class);

        findView(ViewIds.leftTimeContainer).setVisibility(View.GONE);

        this.advert = AdvManager.getInstance().getCachedAdv();
        // With no advert, or with neither a video nor an image URL, the host is told at once that
        // nothing played.
        if (advert==null || (TextUtils.isEmpty(advert.getVideoUrl()) && TextUtils.isEmpty(advert.getImageUrl()))) {
            finishAdv(false, false);
            return;
        }
        if (!TextUtils.isEmpty(advert.getVideoUrl())) {
            if (useAndroidPlayer) {
                playAndroidVideo();
            } else {
                playIjkVideo();
            }
        }else {
            // 不是视频就是图片了
            showImageAdv();
        }
    }

    @Override
    protected void reloadUi(UiEvent uiEvent) {

    }

    /**
     * Cancelling the timer first stops ticks from updating a destroyed view; only the player view
     * that initView made visible is stopped.
     */
    @Override
    public void onDestroyView() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        com.pelvadex.tv.ui.video.VideoView androidView = findView(ViewIds.advVideo);
        if (androidView != null && androidView.getVisibility() == View.VISIBLE) {
            androidView.stopPlayback();
        }
        com.pelvadex.tv.ui.video.ijkplayer.VideoView ijkView = findView(ViewIds.advIjkVideo);
        if (ijkView != null && ijkView.getVisibility() == View.VISIBLE) {
            ijkView.stopPlayback();
        }
        super.onDestroyView();
    }
}
