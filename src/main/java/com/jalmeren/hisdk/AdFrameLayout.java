/*
 * Plays a VAST ad pod inside a FrameLayout that stacks a video view, an image view, a loading
 * spinner, a countdown label and a skip/download label. The host calls plugin_init with the VAST
 * text. It sorts the ads by sequence, sums their durations into a pod-wide countdown, works out
 * the skip and download rules and preloads later creatives through a local proxy cache.
 * plugin_start then calls nextPlay, which polls the queue, picks a media file and shows it; mTimer
 * counts the whole pod and updates the label, while mCurrentTimer fires quartile tracking and
 * advances image items. Timer expiry, errors, a skip press, an empty queue or plugin_stop all lead
 * into allStop, which tears everything down once.
 */
package com.jalmeren.hisdk;

import adcore.internal.impl.util.CountDownTimer;
import adcore.internal.impl.util.HttpTracker;
import adcore.internal.impl.util.Logger;
import adcore.internal.impl.util.MacroReplacer;
import adcore.internal.impl.util.ScrollViewHelper;
import adcore.internal.impl.widget.ImageDisplayView;
import adcore.internal.impl.widget.LoadingView;
import adcore.internal.impl.widget.VideoPlayerView;
import adcore.internal.impl.cache.ProxyCacheServer;

import adplugin.api.core.AdPlugin;
import adplugin.api.core.PluginListener;
import adplugin.api.core.VastReporter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalmeren.hisdk.annotation.NonNull;
import com.jalmeren.hisdk.annotation.Nullable;
import com.jalmeren.hisdk.bean.AdBean;
import com.jalmeren.hisdk.bean.Impression;
import com.jalmeren.hisdk.bean.InLine;
import com.jalmeren.hisdk.bean.Linear;
import com.jalmeren.hisdk.bean.MediaFile;
import com.jalmeren.hisdk.bean.NonLinearAds;
import com.jalmeren.hisdk.bean.Tracking;
import com.jalmeren.hisdk.bean.VAST;
import com.jalmeren.hisdk.bean.Wrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;

import org.json.JSONObject;

/**
 * @description 负责显示广告UI界面
 */
public final class AdFrameLayout extends FrameLayout implements AdPlugin {

    /**
     * Created in initView and used by setCache for preloading and by every getProxyUrl lookup in
     * startView; allStop shuts it down and sets the field to null.
     */
    public ProxyCacheServer proxyCacheServer;
    // 显示图片
    public ImageDisplayView mImageView;
    // 显示视频
    public VideoPlayerView mVideoView;
    // 显示"广告 数字"
    public TextView mCountDownView;
    // 显示"按 OK 键跳过"
    public TextView mSkipView;
    // Loading
    public LoadingView mLoadingView;
    // 所有广告的总时长
    public int duration = 0;
    // 广告可跳过的时间，由VAST传入
    public int skipOffset = 0;
    // 广告可跳过的时间 = duration - skipOffset
    public int skipAfter = 0;
    // 广告可跳过
    public boolean canSkip = false;
    // 广告可下载
    public boolean canDownload = false;
    // Mute
    public boolean mute, slotMute;
    // 是否自动打点
    public boolean isAutoTrack;
    // 数字颜色
    public ForegroundColorSpan mKeyTextColorSpan;
    // vast
    public VAST vast;
    // 打点事件
    public List<Tracking> trackingEvents;
    /**
     * Names of tracking events already sent for the current ad. uploadTrackingEvent checks it so
     * each event goes out at most once per item, and playAd clears it when a new item starts so
     * the same event can fire again for the next ad. Created lazily on the first event.
     */
    public List<String> trackingEventsAlready;
    // Impression事件
    public List<Impression> impressions;
    // 插件
    public PluginListener mPluginListener;
    // 设备信息
    public Map<String, String> deviceInfoMap;
    // 广告
    public Queue<AdBean> adItems;
    // 当前广告
    public AdBean mCurrentAdItem;
    // 资源类型
    public String sourcesType;
    // 资源URL
    public String sourcesURL;
    // multipart资源百分比定时器
    public CountDownTimer mCurrentTimer, mTimer;
    // 当前广告的时长
    public int mCurrentDuration = 0;
    // 参数
    public List<String> videoType, imageType;
    // 所有广告播放结束
    public boolean isAllStop = false;

    /**
     * Each constructor only forwards to FrameLayout and then builds the child views through
     * initView, so every way of creating the view ends with the same layout.
     */
    public AdFrameLayout(@NonNull Context context) {
        super(context);
        initView();
    }

    /**
     * Used when the view is inflated from XML; attrs are passed to FrameLayout only, and no custom
     * attributes are read here.
     */
    public AdFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AdFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, hence the NewApi
     * suppression; on older devices one of the other constructors has to be used.
     */
    @SuppressLint("NewApi")
    public AdFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Wires the MediaPlayer callbacks that keep the countdown timers in step with playback.
     * Buffering pauses them, buffering end and preparation resume them, completion pauses them and
     * advances the queue, and an error ends the whole pod. Called once from initView right after
     * the video view is created.
     */
    private void AddVideoViewListener() {
        if (mVideoView != null) {
            // The info listener is registered only on API 17 and above; below that, buffering does
            // not pause the timers and the spinner is hidden only by onPrepared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                        // i is the MediaPlayer info code and i1 its extra value.
                        switch (i) {
                            // 准备缓冲中
                            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                if (mPluginListener != null) {
                                    mPluginListener.log("缓冲开始");
                                }

                                mLoadingView.setVisibility(View.VISIBLE);

                                // Only a timer that is running and not already paused is paused,
                                // so a timer that has not started yet is left alone.
                                if (mTimer != null && !mTimer.isPaused() && mTimer.isRunning()) {
                                    mTimer.pause();
                                }

                                if (mCurrentTimer != null && !mCurrentTimer.isPaused() && mCurrentTimer.isRunning()) {
                                    mCurrentTimer.pause();
                                }
                                break;
                            // 准备完成
                            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                if (mPluginListener != null) {
                                    mPluginListener.log("缓冲结束");
                                }
                                mLoadingView.setVisibility(View.GONE);

                                // Resumes only timers that are still running but paused, which is
                                // the state the buffering-start branch leaves them in.
                                if (mTimer != null && mTimer.isPaused() && mTimer.isRunning()) {
                                    mTimer.resume();
                                }

                                if (mCurrentTimer != null && mCurrentTimer.isPaused() && mCurrentTimer.isRunning()) {
                                    mCurrentTimer.resume();
                                }
                                break;
                            // On the first rendered frame the view background is cleared so the
                            // video shows through, and the spinner is hidden even if no buffering
                            // events arrived.
                            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                mVideoView.setBackgroundColor(Color.TRANSPARENT);
                                mLoadingView.setVisibility(View.GONE);
                                break;
                        }
                        // Returning true reports every info event as handled.
                        return true;
                    }
                });
            }
            // 异常
            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    if (mPluginListener != null) {
                        mPluginListener.log("播放出错，请反馈，错误码：what=" + i + "  extra=" + i1);
                        mPluginListener.logError("播放出错，请反馈，错误码：what=" + i + "  extra=" + i1);
                    }
                    // allStop runs before the error URLs are sent; it clears the queue and timers
                    // but not vast, so vast.getErrors() can still be read on the next line.
                    allStop();
                    // 发送error链接
                    sendError(vast.getErrors());
                    return false;
                }
            });
            // 完成
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (mPluginListener != null) {
                        mPluginListener.onEvent("COMPLETED");
                    }
                    if (mPluginListener != null) {
                        mPluginListener.log("播放完一个视频");
                    }
                    // 加载框
                    mLoadingView.setVisibility(View.VISIBLE);
                    // Both timers are paused while the next item loads, so the pod countdown does
                    // not run during the gap; onPrepared or onLoadSuccess resumes them for the
                    // next item.
                    if (mTimer != null && !mTimer.isPaused()) {
                        if (mPluginListener != null) {
                            mPluginListener.log("倒计时暂停");
                        }
                        mTimer.pause();
                    }
                    if (mCurrentTimer != null && !mCurrentTimer.isPaused()) {
                        mCurrentTimer.pause();
                    }
                    // 打点完成
                    uploadTrackingEvent("complete");
                    // 调用下一个播放
                    nextPlay();
                }
            });
            // 准备好
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // 删除加载框
                    mLoadingView.setVisibility(View.GONE);

                    if (mPluginListener != null) {
                        mPluginListener.log("VideoView准备完成，开始播放");
                    }
                    // mute
                    if (mute || slotMute) {
                        if (mPluginListener != null) {
                            mPluginListener.log("视频静音");
                        }
                        // Either the VAST mute flag or the slot mute parameter from plugin_init
                        // silences the video. Volume is set on each prepared player, so every new
                        // item is muted again.
                        mediaPlayer.setVolume(0, 0);
                    }
                    // Resumes a timer that has not started yet as well as a paused one. startTimer
                    // and startCurrentTimer create the timers without any start call, so for video
                    // items this resume is what sets them counting.
                    if (mTimer != null && (!mTimer.isRunning() || mTimer.isPaused())) {
                        if (mPluginListener != null) {
                            mPluginListener.log("倒计时开始");
                        }
                        mTimer.resume();
                    }

                    if (mCurrentTimer != null && (!mCurrentTimer.isRunning() || mCurrentTimer.isPaused())) {
                        mCurrentTimer.resume();
                    }
                }
            });
        }
    }

    /**
     * 所有播放完成，清理
     */
    private void allStop() {
        // 已经gameover了，就不要在来了
        if (isAllStop) {
            return;
        }
        // Set first, so any later call from a timer, a listener or plugin_stop returns at the
        // guard. nextPlay also reads it before creating timers. Nothing in this class resets it,
        // so the view ends its pod only once.
        isAllStop = true;
        // 打点
        uploadTrackingEvent("close");
        // videoview
        mVideoView.setVideoURI(null);
        mVideoView.setVisibility(View.GONE);
        // imageview
        mImageView.setVisibility(View.GONE);
        // loading
        mLoadingView.setVisibility(View.GONE);
        // skipview
        mSkipView.setVisibility(View.GONE);
        // countdownview
        mCountDownView.setVisibility(View.GONE);

        // Zeroing the totals also keeps a pending image onLoadSuccess from showing the countdown
        // or resuming timers, because it checks duration > 0.
        mCurrentDuration = 0;
        duration = 0;
        // 清除缓存
        if (proxyCacheServer != null) {
            // The proxy created in initView is shut down here and the field set to null.
            proxyCacheServer.shutdown();
            proxyCacheServer = null;
        }
        // 计时器清除
        if (mCurrentTimer != null) {
            // COMPLETED is sent here only when the pod ends while an item is still current with a
            // live item timer, for example on skip, stop, an error, or the pod countdown running
            // out first. Items that finished normally already sent it from the completion listener
            // or from the image timer.
            mCurrentTimer.cancel();
            mCurrentTimer = null;
            // 单个完成
            if(mCurrentAdItem!= null){
                if (mPluginListener != null) {
                    mPluginListener.onEvent("COMPLETED");
                }
                mCurrentAdItem = null;
            }

        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Cleared again for the case where mCurrentTimer was null, such as a zero-duration item.
        mCurrentAdItem = null;
        // 清空所有播放资源
        if (adItems != null) {
            // Emptying the queue makes any later poll in playAd return null.
            adItems.clear();
        }

        if (mPluginListener != null) {
            // ADS_COMPLETED is sent on every path into allStop, including errors, skip, an empty
            // queue and plugin_stop.
            mPluginListener.onEvent("ADS_COMPLETED");
        }
    }

    /**
     * Builds the child views in z-order: video, image, loading, countdown, skip, each added above
     * the previous one. All sizes are fractions of the screen height, so the overlay scales with
     * resolution. RtlHardcoded is suppressed because the labels are pinned with Gravity.RIGHT
     * rather than END.
     */
    @SuppressLint("RtlHardcoded")
    private void initView() {
        // Auto tracking is on by default. VastReporter is handed the whole VAST in plugin_init,
        // and uploadImpression and uploadTrackingEvent then return without sending; nothing in
        // this class turns it off.
        isAutoTrack = true;
        // Fully transparent background, so only the child views are drawn.
        this.setBackgroundColor(Color.parseColor("#00000000"));
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // API 30 and above reads the real metrics from the context's display; older versions go
        // through WindowManager, with getRealMetrics only from API 17. If no display is found,
        // metrics keeps its zero height and every size derived from it below comes out 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (getContext().getDisplay() != null) {
                getContext().getDisplay().getRealMetrics(metrics);
            }
        } else if (wm != null) {
            Display display = wm.getDefaultDisplay();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getMetrics(metrics);
            } else {
                display.getRealMetrics(metrics);
            }
        }

        // Only these exact MIME types are recognised. startView treats any other creative type as
        // an error and stops the pod, so a type such as image/jpeg is not matched.
        imageType = new ArrayList<>();
        imageType.add("image/png");
        imageType.add("image/jpg");

        videoType = new ArrayList<>();
        videoType.add("video/mp4");

        ProxyCacheServer.ProxyCacheBuilder cacheBuilder = new ProxyCacheServer.ProxyCacheBuilder(getContext());
        // Maximum cache size of 104,857,600 (1024 × 1024 × 100), for the proxy that serves every
        // creative URL in startView.
        cacheBuilder.setMaxCacheSize(1024 * 1024 * 100);
        // 本地缓存服务器
        proxyCacheServer = cacheBuilder.build();
        // One span instance is shared by the skip, download and countdown labels as their
        // highlight colour.
        mKeyTextColorSpan = new ForegroundColorSpan(Color.argb(255, 255, 103, 39));
        // 视频初始化
        mVideoView = new VideoPlayerView(this.getContext());
        FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mVideoView.setLayoutParams(videoLayoutParams);
        mVideoView.setZOrderOnTop(true);
        mVideoView.setZOrderMediaOverlay(true);
        this.addView(mVideoView);
        // Hidden until startView receives a video type.
        mVideoView.setVisibility(View.GONE);
        // Listeners are attached once here and stay on the same view for every item in the pod.
        AddVideoViewListener();
        // 图片
        mImageView = new ImageDisplayView(this.getContext());
        FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(imageLayoutParams);
        this.addView(mImageView);
        mImageView.setVisibility(View.GONE);
        // loading
        mLoadingView = new LoadingView(this.getContext());
        this.addView(mLoadingView);
        // The spinner starts visible. It is hidden when a video is prepared or starts rendering,
        // or when an image loads.
        mLoadingView.setVisibility(View.VISIBLE);
        // countdowntextview
        FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        // For a 1080 px tall screen: margins of 16 px, padding of 30 px by 7 px, and a text size
        // of 30 px.
        textLayoutParams.rightMargin = metrics.heightPixels / 64;
        textLayoutParams.topMargin = metrics.heightPixels / 64;
        mCountDownView = new TextView(this.getContext());
        mCountDownView.setPadding(metrics.heightPixels / 36, metrics.heightPixels / 144, metrics.heightPixels / 36, metrics.heightPixels / 144);
        mCountDownView.setGravity(Gravity.CENTER);
        mCountDownView.setTextSize(TypedValue.COMPLEX_UNIT_PX, metrics.heightPixels / 36f);
        mCountDownView.setTextColor(Color.WHITE);
        mCountDownView.setBackgroundColor(Color.parseColor("#7f000000"));
        mCountDownView.setLayoutParams(textLayoutParams);
        ScrollViewHelper.scale(mCountDownView, metrics.heightPixels);
        ScrollViewHelper.roundCorners(mCountDownView, Color.parseColor("#80000000"), 200);
        this.addView(mCountDownView);
        mCountDownView.setVisibility(View.GONE);
        // 创建按 OK 键按钮
        FrameLayout.LayoutParams textSkipLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textSkipLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // Skip label for a 1080 px screen: right margin 67 px, bottom margin 54 px, padding 60 px
        // by 15 px.
        textSkipLayoutParams.rightMargin = metrics.heightPixels / 16;
        textSkipLayoutParams.bottomMargin = metrics.heightPixels / 20;
        // skip textview
        mSkipView = new TextView(this.getContext());
        mSkipView.setPadding(metrics.heightPixels / 18, metrics.heightPixels / 72, metrics.heightPixels / 18, metrics.heightPixels / 72);
        mSkipView.setGravity(Gravity.CENTER);
        mSkipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, metrics.heightPixels / 36f);
        mSkipView.setTextColor(Color.WHITE);
        mSkipView.setBackgroundColor(Color.parseColor("#7f000000"));
        mSkipView.setLayoutParams(textSkipLayoutParams);
        SpannableString spanString = new SpannableString("按 OK 键跳过");
        // Characters 2 to 4 of the label, the OK key name and the space after it, take the
        // highlight colour.
        spanString.setSpan(mKeyTextColorSpan, 2, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mSkipView.setText(spanString);
        ScrollViewHelper.scale(mSkipView, metrics.heightPixels);
        ScrollViewHelper.roundCorners(mSkipView, Color.parseColor("#80000000"), 200);
        this.addView(mSkipView);
        mSkipView.setVisibility(View.GONE);
        // Clicks go through skipViewClick, which either sends a download broadcast or skips the
        // rest of the pod, depending on canDownload.
        mSkipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPluginListener != null) {
                    mPluginListener.log("点击跳过按钮");
                }
                skipViewClick();
            }
        });
    }

    /**
     * 播放下一个
     */
    private void nextPlay() {
        // Before an image item is replaced, its item timer is cancelled; this is also the path
        // taken from that timer's own onFinish.
        if (imageType.contains(sourcesType)) {
            if (mCurrentTimer != null) {
                mCurrentTimer.cancel();
                mCurrentTimer = null;
            }
        }
        // playAd polls the next playable item. It calls allStop itself when the queue is empty,
        // leaving mCurrentAdItem null so nothing below runs.
        playAd();
        if (mCurrentAdItem != null) {
            startView(sourcesType);
            // A pod of one ad whose chosen file is an image is reported through the VAST error
            // URLs and stopped if its total duration is over 15 seconds. This happens after
            // startView has begun loading the image. For example, 00:00:20 gives 20 and stops;
            // 00:00:15 plays.
            if (vast.getAdBeans().size() == 1 && imageType.contains(sourcesType) && duration > 15) {
                sendError(vast.getErrors());
                allStop();
            }
            // allStop may have run inside startView or just above; this guard keeps new timers
            // from being created for a finished pod.
            if (!isAllStop) {
                startCurrentTimer();
                startTimer();
            }
        }
    }

    /**
     * 播放广告
     */
    private void playAd() {
        // 从队列中取头部元素，并删除
        mCurrentAdItem = adItems.poll();
        if (mCurrentAdItem != null) {
            // Items without an InLine value (Wrapper or unparsed) are skipped by polling again.
            // Each recursion removes one item, so it ends at the empty queue.
            if (mCurrentAdItem.getValue() == null || !(mCurrentAdItem.getValue() instanceof InLine)) {
                playAd();
                return;
            }

            // impressions is replaced for every item, so uploadImpression in startCurrentTimer
            // sends the current item's impression URLs.
            impressions = ((InLine) mCurrentAdItem.getValue()).getImpression();
            if (((InLine) mCurrentAdItem.getValue()).getCreative() != null && ((InLine) mCurrentAdItem.getValue()).getCreative().getValue() != null) {
                if (((InLine) mCurrentAdItem.getValue()).getCreative().getValue() instanceof Linear) {
                    List<MediaFile> mediaFileList = ((Linear) ((InLine) mCurrentAdItem.getValue()).getCreative().getValue()).getMediaFiles().getMediaFiles();
                    // One media file is chosen at random from the list. The list must be
                    // non-empty, because nextInt(0) throws.
                    MediaFile mediaFile = mediaFileList.get(new Random().nextInt(mediaFileList.size()));
                    sourcesURL = mediaFile.getValue();
                    sourcesType = mediaFile.getType();
                    if (!isAutoTrack) {
                        trackingEvents = ((Linear) ((InLine) mCurrentAdItem.getValue()).getCreative().getValue()).getTrackingEvents();
                        // 可以打的点
                        if (trackingEventsAlready != null) {
                            trackingEventsAlready.clear();
                        }
                    }
                    // Parsed the same way as in setDuration. With fewer than three parts the
                    // method returns with mCurrentDuration still holding the previous item's
                    // value.
                    String[] times = ((Linear) ((InLine) mCurrentAdItem.getValue()).getCreative().getValue()).getDuration().split(":");
                    if (times.length < 3) {
                        return;
                    }
                    mCurrentDuration = Integer.parseInt(times[0]) * 60 * 60 + Integer.parseInt(times[1]) * 60 + (int) Double.parseDouble(times[2]);
                } else if (((InLine) mCurrentAdItem.getValue()).getCreative().getValue() instanceof NonLinearAds) {
                    // NonLinear items take the static resource URL and its creativeType. Their
                    // duration of 0 means startCurrentTimer sends the start events but creates no
                    // item timer.
                    sourcesURL = ((NonLinearAds) ((InLine) mCurrentAdItem.getValue()).getCreative().getValue()).getNoLinear().getStaticResource().getValue();
                    sourcesType = ((NonLinearAds) ((InLine) mCurrentAdItem.getValue()).getCreative().getValue()).getNoLinear().getStaticResource().getCreativeType();

                    if (!isAutoTrack) {
                        trackingEvents = ((NonLinearAds) ((InLine) mCurrentAdItem.getValue()).getCreative().getValue()).getTrackingEvents();
                        // 可以打的点
                        if (trackingEventsAlready != null) {
                            trackingEventsAlready.clear();
                        }
                    }
                    mCurrentDuration = 0;
                } else {
                    if (mPluginListener != null) {
                        mPluginListener.log("非Linear，非NonLinearAds，这里转到错误处理");
                    }

                    // Only the error URLs are sent here; the pod is not stopped at this point.
                    sendError(vast.getErrors());
                }
            } else {
                if (mPluginListener != null) {
                    mPluginListener.log("VAST有错");
                }

                sendError(vast.getErrors());
            }
        } else {
            if (mPluginListener != null) {
                mPluginListener.log("播放结束了");
            }
            // An empty queue means every item has been taken, so the pod ends.
            allStop();
        }
    }

    /**
     * 发送error链接回调
     *
     * @param urls error url
     */
    private void sendError(List<String> urls) {
        // Each URL has its macros filled from deviceInfoMap and is handed to the listener's
        // reportError; without a listener nothing is reported.
        if (urls != null && !urls.isEmpty()) {
            for (String url : urls) {
                if (mPluginListener != null) {
                    mPluginListener.log("sendError：" + url);
                    mPluginListener.reportError(MacroReplacer.replace(url, deviceInfoMap));
                }
            }
        }
    }

    /**
     * Preloads the creatives of the second and later items through the proxy so they are cached
     * before they play. The first item is left to load when it plays. Unlike playAd, which picks
     * one file at random, this preloads every media file of a Linear item, since any of them may
     * be chosen.
     */
    private void setCache(List<AdBean> adItems) {
        // 至少2个容器说明有多个容器
        if (adItems.size() >= 2) {
            if (mPluginListener != null) {
                mPluginListener.log("多贴开始缓存");
            }
            // 从第2个贴片开始缓存
            for (int i = 1; i < adItems.size(); i++) {
                AdBean adBean = adItems.get(i);
                if (adBean.getValue() == null || !(adBean.getValue() instanceof InLine) || ((InLine) adBean.getValue()).getCreative() == null) {
                    continue;
                }

                // impressions is overwritten here too, but playAd sets it again for each item
                // before it is used.
                impressions = ((InLine) adBean.getValue()).getImpression();
                if (((InLine) adBean.getValue()).getCreative().getValue() instanceof Linear) {
                    List<MediaFile> mediaFileList = ((Linear) ((InLine) adBean.getValue()).getCreative().getValue()).getMediaFiles().getMediaFiles();
                    for (MediaFile mediaFile : mediaFileList) {
                        String sourcesURL = mediaFile.getValue();
                        proxyCacheServer.preload(sourcesURL);
                    }
                } else if (((InLine) adBean.getValue()).getCreative().getValue() instanceof NonLinearAds) {
                    String sourcesURL = ((NonLinearAds) ((InLine) adBean.getValue()).getCreative().getValue()).getNoLinear().getStaticResource().getValue();
                    proxyCacheServer.preload(sourcesURL);
                }
            }
        }
    }

    /**
     * @param adItems VAST中的广告列表
     * @des 1、累计所有广告时长
     * 2、设置跳过时间
     * 3、判断是否有下载链接，如果有，并且时间达到跳过时间，按OK键会发起下载请求
     */
    private void setDuration(List<AdBean> adItems) {
        for (AdBean adBean : adItems) {
            if (adBean.getValue() == null) {
                if (mPluginListener != null) {
                    mPluginListener.log("VAST有错，暂时未解析");
                }
                continue;
            }

            // Only InLine items with a creative count towards the totals; the other kinds are only
            // logged.
            if (adBean.getValue() instanceof InLine) {
                if (((InLine) adBean.getValue()).getCreative() == null || ((InLine) adBean.getValue()).getCreative().getValue() == null) {
                    if (mPluginListener != null) {
                        mPluginListener.log("VAST有错，暂时未解析");
                    }
                    continue;
                }

                if (((InLine) adBean.getValue()).getCreative().getValue() instanceof Linear) {
                    String duration = ((Linear) ((InLine) adBean.getValue()).getCreative().getValue()).getDuration();
                    String[] times = duration.split(":");
                    if (times.length >= 3) {
                        // HH:MM:SS to seconds, e.g. 00:01:30 gives 90. A fractional seconds part
                        // such as 15.500 is truncated to whole seconds.
                        int t = Integer.parseInt(times[0]) * 60 * 60 + Integer.parseInt(times[1]) * 60 + (int) Double.parseDouble(times[2]);
                        // Durations of all Linear items add up into the pod total; for example, 15
                        // s and 30 s give 45.
                        this.duration += t;
                    }
                    // 跳过按钮
                    String skipOffset = ((Linear) ((InLine) adBean.getValue()).getCreative().getValue()).getSkipOffset();
                    if (!TextUtils.isEmpty(skipOffset)) {
                        String[] skips = skipOffset.split(":");
                        if (skips.length >= 3) {
                            int s = Integer.parseInt(skips[0]) * 60 * 60 + Integer.parseInt(skips[1]) * 60 + (int) Double.parseDouble(skips[2]);
                            if (s > 0) {
                                // Only a positive offset is kept, and each Linear item overwrites
                                // the previous one, so the last item with a positive skipoffset
                                // sets the pod's value.
                                this.skipOffset = s;
                            }
                        }
                    }

                    // 下载链接
                    if (((Linear) ((InLine) adBean.getValue()).getCreative().getValue()).getVideoClicks() != null) {
                        if (((Linear) ((InLine) adBean.getValue()).getCreative().getValue()).getVideoClicks().getClickThrough() != null) {
                            if (!TextUtils.isEmpty(((Linear) ((InLine) adBean.getValue()).getCreative().getValue()).getVideoClicks().getClickThrough().getValue())) {
                                // canDownload becomes true if any Linear item has a non-empty
                                // click-through.
                                canDownload = true;
                            }
                        }
                    }
                } else if (((InLine) adBean.getValue()).getCreative().getValue() instanceof NonLinearAds) {
                    // These assign the fields, not locals: a NonLinear item resets the pod total
                    // and skip offset to 0, discarding what earlier items in the sorted list
                    // added.
                    duration = 0;
                    skipOffset = 0;
                }
            } else if (adBean.getValue() instanceof Wrapper) {
                // Wrapper items are left out of the total; playAd skips them as well.
                if (mPluginListener != null) {
                    mPluginListener.log("Wrapper广告，暂时未解析");
                }
            } else {
                if (mPluginListener != null) {
                    mPluginListener.log("未知广告形式：" + adBean.getValue().getClass().getName());
                }
            }
        }
        // Example: a total of 30 s and a skip offset of 5 s give skipAfter 25, the remaining time
        // at which startTimer shows the skip label. An offset equal to or above the total leaves
        // canSkip false.
        if (duration > skipOffset && skipOffset > 0) {
            skipAfter = duration - skipOffset;
            canSkip = true;
        }

        // Skip takes priority: when both are possible, the OK button skips rather than downloads.
        if (canSkip) {
            canDownload = false;
        }

        if (mPluginListener != null) {
            mPluginListener.log("获取总时长：" + duration);
        }
    }

    /**
     * 按键点击事件
     */
    private void skipViewClick() {
        if (canDownload) {
            if (mPluginListener != null) {
                mPluginListener.log("发送下载广播");
            }
            // Only a current InLine Linear item with a click-through is sent. canDownload is
            // set only from such items, but it covers the whole pod.
            String downloadURL = currentClickThrough();
            if (TextUtils.isEmpty(downloadURL)) {
                return;
            }
            // The broadcast is limited to this app's own package, so only a receiver inside it
            // gets the click-through URL.
            Intent intent = new Intent("com.jalmeren.hisdk.service.download");
            intent.setPackage(this.getContext().getPackageName());
            intent.putExtra("url", downloadURL);
            this.getContext().sendBroadcast(intent);
        } else {
            // Without download, OK skips the whole remaining pod, not just the current item.
            uploadTrackingEvent("skip");
            allStop();
        }
    }

    /**
     * Walks InLine, the Linear creative, VideoClicks and ClickThrough, returning null at the first
     * missing level; skipViewClick treats null or empty as nothing to send.
     */
    private String currentClickThrough() {
        if (mCurrentAdItem == null || !(mCurrentAdItem.getValue() instanceof InLine)) {
            return null;
        }
        InLine inLine = (InLine) mCurrentAdItem.getValue();
        if (inLine.getCreative() == null || !(inLine.getCreative().getValue() instanceof Linear)) {
            return null;
        }
        Linear linear = (Linear) inLine.getCreative().getValue();
        if (linear.getVideoClicks() == null || linear.getVideoClicks().getClickThrough() == null) {
            return null;
        }
        return linear.getVideoClicks().getClickThrough().getValue();
    }

    /**
     * Sequence as an int for sorting, with surrounding spaces trimmed; for example, " 2 " gives 2.
     */
    private static int sequenceOf(AdBean bean) {
        String sequence = bean.getSequence();
        return TextUtils.isEmpty(sequence) ? Integer.MAX_VALUE : Integer.parseInt(sequence.trim());
    }

    /**
     * 启动当前计时器
     */
    private void startCurrentTimer() {
        // video没有时长就不执行
        int millisInFuture = mCurrentDuration;
        // 打点
        uploadImpression();
        // The impression and start events go out before the duration check, so items with zero
        // duration, such as NonLinear images, are still counted as shown.
        uploadTrackingEvent("start");
        uploadTrackingEvent("creativeView");
        uploadTrackingEvent("view");
        if (millisInFuture <= 0) {
            return;
        }

        // Runs one second past the item's duration and ticks every 100 ms. It is only created
        // here; onPrepared or onLoadSuccess resumes it.
        mCurrentTimer = new CountDownTimer(mCurrentDuration * 1000 + 1000, 100) {
            @Override
            public void onTick(long l) {
                // 剩余四分之一
                if (l < mCurrentDuration * 1000 / 4 + 50 && l > mCurrentDuration * 1000 / 4 - 50) {
                    // Quartiles are matched on remaining time within ±50 ms, about one tick wide.
                    // For a 20 s item, 5000 ms left is thirdQuartile, 10000 ms is midpoint and
                    // 15000 ms is firstQuartile; uploadTrackingEvent drops repeats within the same
                    // item.
                    uploadTrackingEvent("thirdQuartile");
                    if (mPluginListener != null) {
                        mPluginListener.onEvent("thirdQuartile");
                        mPluginListener.log("thirdQuartile");
                    }

                }
                // 二分之一偏移量
                if (l < mCurrentDuration * 1000 / 2 + 50 && l > mCurrentDuration * 1000 / 2 - 50) {
                    uploadTrackingEvent("midpoint");
                    if (mPluginListener != null) {
                        mPluginListener.onEvent("midpoint");
                        mPluginListener.log("midpoint");
                    }
                }
                // 剩余四分之三
                if (l < mCurrentDuration * 1000 / 4 * 3 + 50 && l > mCurrentDuration * 1000 / 4 * 3 - 50) {
                    uploadTrackingEvent("firstQuartile");
                    if (mPluginListener != null) {
                        mPluginListener.onEvent("firstQuartile");
                        mPluginListener.log("firstQuartile");
                    }
                }
            }

            @Override
            public void onFinish() {
                // 如果当前是图片，到这里进行下一个播放
                if (imageType.contains(sourcesType)) {
                    // Only image items advance from here. Video items move on from the completion
                    // listener, and their item timer just runs out.
                    if (mPluginListener != null) {
                        mPluginListener.onEvent("COMPLETED");
                        mPluginListener.log("COMPLETED");
                    }
                    uploadTrackingEvent("complete");
                    nextPlay();
                }
            }
        };
    }

    /**
     * 启动计时器
     */
    private void startTimer() {
        // One pod-wide timer is created for the first item only. Later nextPlay calls find mTimer
        // set and keep it, so it spans all items; a 45 s pod gives a 46 s timer.
        if (duration > 0 && mTimer == null) {
            mTimer = new CountDownTimer(duration * 1000 + 1000, 100) {
                @SuppressLint("SetTextI18n")
                @Override
                public void onTick(long millisUntilFinished) {
                    if (mPluginListener != null) {
                        mPluginListener.onTick(millisUntilFinished);
                    }
                    // Remaining time is rounded to whole seconds and capped at the pod total, so
                    // the timer's extra second never shows: in a 30 s pod the first tick at about
                    // 31000 ms shows 30. Values of 10 or more show as they are, 1 to 9 get a
                    // leading zero (7600 ms shows 08), and below 500 ms the label holds at 01.
                    float d = (float) millisUntilFinished / 1000;
                    String time;
                    if (Math.round(d) >= 10) {
                        time = String.valueOf(Math.round(d) >= duration ? duration : Math.round(d));
                    } else if (Math.round(d) > 0) {
                        time = "0" + (Math.round(d) >= duration ? duration : Math.round(d));
                    } else {
                        time = "01";
                    }
                    String assetsStr = "广告 " + time;
                    SpannableString spanString = new SpannableString(assetsStr);
                    //设置文字颜色
                    spanString.setSpan(mKeyTextColorSpan, 2, assetsStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    mCountDownView.setText(spanString);

                    // 下载show
                    if (canDownload) {
                        // When download is possible the label is shown from the first tick and
                        // reworded to download, whatever the skip time. The visibility check
                        // limits the slide-in and focus request to once.
                        if (mSkipView.getVisibility() != View.VISIBLE) {
                            Animation anim1 = AnimationUtils.loadAnimation(getContext().getApplicationContext(), android.R.anim.slide_in_left);
                            mSkipView.setVisibility(View.VISIBLE);
                            mSkipView.setFocusable(true);
                            mSkipView.setFocusableInTouchMode(true);
                            mSkipView.requestFocus();
                            mSkipView.requestFocusFromTouch();
                            mSkipView.setAnimation(anim1);
                        }
                        spanString = new SpannableString("按 OK 键下载");
                        //设置文字颜色
                        spanString.setSpan(mKeyTextColorSpan, 2, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        mSkipView.setText(spanString);
                    }

                    /**
                     *出现，按OK键跳过
                     * 设置自动出现动画，达到跳过时间，出现
                     */
                    if (canSkip && Math.round(d) - skipAfter <= 0) {
                        // Shown once the rounded remaining seconds reach skipAfter, for example
                        // about five seconds in when skipAfter is 25 in a 30 s pod. Focus moves to
                        // the label so the OK key of a remote clicks it.
                        if (mSkipView.getVisibility() != View.VISIBLE) {
                            Animation anim1 = AnimationUtils.loadAnimation(getContext().getApplicationContext(), android.R.anim.slide_in_left);
                            mSkipView.setVisibility(View.VISIBLE);
                            mSkipView.setFocusable(true);
                            mSkipView.setFocusableInTouchMode(true);
                            mSkipView.requestFocus();
                            mSkipView.requestFocusFromTouch();
                            mSkipView.setAnimation(anim1);
                        }
                    }
                }

                // When the pod countdown runs out the pod ends, even if the last video has not
                // completed.
                @Override
                public void onFinish() {
                    // 如果有倒计时，并且倒计时走完了，认为所有广告播放完成
                    allStop();
                }
            };
        }
    }

    /**
     * 按类型显示UI
     */
    private void startView(String sourcesType) {
        // Images load through the proxy URL. On success the image replaces the other views and,
        // when the pod has a duration, the countdown appears and any timer not yet running is
        // resumed.
        if (imageType.contains(sourcesType)) {
            if (mPluginListener != null) {
                mPluginListener.log("图片开始加载：" + System.currentTimeMillis());
            }

            if (mPluginListener != null) {
                mPluginListener.log(sourcesURL);
                mPluginListener.log(proxyCacheServer.getProxyUrl(sourcesURL));
            }

            // 加载图片
            mImageView.load(proxyCacheServer.getProxyUrl(sourcesURL), new ImageDisplayView.ImageLoadListener() {
                @Override
                public void onLoadFailed(ImageDisplayView v) {
                    if (mPluginListener != null) {
                        mPluginListener.log("图片加载失败");
                        mPluginListener.logError("图片加载失败");
                    }
                    // 发送error链接
                    sendError(vast.getErrors());
                    // A failed image ends the whole pod, not only this item.
                    allStop();
                }

                @Override
                public void onLoadSuccess(ImageDisplayView v) {
                    if (mPluginListener != null) {
                        mPluginListener.log("图片加载完成：" + System.currentTimeMillis());
                    }

                    mImageView.setVisibility(View.VISIBLE);
                    mLoadingView.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.GONE);

                    // With a total of 0, for example in a pod containing a NonLinear item, the
                    // image stays up with no countdown and no timers until a skip, stop or error.
                    if (duration > 0) {
                        mCountDownView.setVisibility(View.VISIBLE);
                        // A timer that is not running has not started yet; paused timers are left
                        // to the buffering and plugin pause/resume paths.
                        if (mTimer != null && !mTimer.isRunning()) {
                            mTimer.resume();
                        }

                        if (mCurrentTimer != null && !mCurrentTimer.isRunning()) {
                            mCurrentTimer.resume();
                        }
                    }
                }
            });
        } else if (videoType.contains(sourcesType)) {
            if (mPluginListener != null) {
                mPluginListener.log(sourcesURL);
                mPluginListener.log(proxyCacheServer.getProxyUrl(sourcesURL));
            }
            mImageView.setVisibility(View.GONE);
            // Video also plays from the proxy URL; the spinner stays until onPrepared or the first
            // rendered frame hides it.
            mVideoView.setVideoPath(proxyCacheServer.getProxyUrl(sourcesURL));
            mVideoView.setVisibility(View.VISIBLE);
            mCountDownView.setVisibility(View.VISIBLE);
            mVideoView.start();
        } else {
            // An unknown MIME type sends the error URLs and ends the pod.
            if (mPluginListener != null) {
                mPluginListener.log("资源类型有误：" + sourcesType);
                mPluginListener.logError("资源类型有误：" + sourcesType);
            }
            sendError(vast.getErrors());
            allStop();
        }
    }

    /**
     * 打点展示地址
     */
    private void uploadImpression() {
        // Impressions are sent here only when auto tracking is off; with it on, the whole VAST
        // goes to VastReporter in plugin_init instead.
        if (isAutoTrack) {
            return;
        }
        if (impressions == null || impressions.isEmpty()) {
            return;
        }

        for (Impression impression : impressions) {
            String url = impression.getValue();
            if (mPluginListener != null) {
                mPluginListener.log("Impression：" + url);
            }
            // Each impression URL has its macros filled from deviceInfoMap before sending.
            new HttpTracker().send(MacroReplacer.replace(url, deviceInfoMap), null, null, null);
        }
    }

    /**
     * @param event 打点事件名称，与VAST中Tracking的event对应
     */
    private void uploadTrackingEvent(String event) {
        // The visibility check only logs and does not decide whether anything is sent.
        if (ScrollViewHelper.isViewVisible(this)) {
            if (mPluginListener != null) {
                mPluginListener.log("视图可见");
            }
        } else {
            if (mPluginListener != null) {
                mPluginListener.log("视图不可见");
            }
        }
        if (isAutoTrack) {
            return;
        }
        if (trackingEventsAlready == null) {
            trackingEventsAlready = new ArrayList<>();
        }
        // The event is recorded before matching trackings are looked up, so a name counts as sent
        // for this item even if no Tracking matches it.
        if (trackingEventsAlready.contains(event)) {
            return;
        }

        trackingEventsAlready.add(event);
        if (mPluginListener != null) {
            mPluginListener.log("TrackingEvent：" + event);
        }

        if (trackingEvents != null && !trackingEvents.isEmpty()) {
            for (Tracking trackingEvent : trackingEvents) {
                // Every Tracking entry with this event name is sent, each with its own user agent.
                if (!event.equals(trackingEvent.getEvent())) {
                    continue;
                }

                String ua = trackingEvent.getUa();
                String url = trackingEvent.getValue();
                HttpTracker httpTracker = new HttpTracker();
                httpTracker.send(MacroReplacer.replace(url, deviceInfoMap), null, ua, null);
            }
        }
    }

    @Override
    public boolean plugin_init(String data, Map<String, String> deviceInfoMap, JSONObject parameter, PluginListener pluginListener) {
        // Expected order is plugin_init, then plugin_start. The listener is replaced only when a
        // non-null one is passed, so a second init keeps the previous listener.
        this.deviceInfoMap = deviceInfoMap;
        if (pluginListener != null) {
            this.mPluginListener = pluginListener;
        }
        if (mPluginListener != null) {
            mPluginListener.log("开始解析数据");
        }

        // mute
        if (parameter != null) {
            try {
                // optBoolean gives false when the mute key is absent.
                slotMute = parameter.optBoolean("mute");
            } catch (Throwable throwable) {
                Logger.error(AdFrameLayout.class.getSimpleName(), throwable.getMessage());
            }
        }
        if (!TextUtils.isEmpty(data)) {
            // VAST基本信息
            vast = new VAST(data);
            // 打点
            if (isAutoTrack) {
                new VastReporter().report(vast, this.deviceInfoMap, this.mPluginListener);
            }

            // 获取vast mute
            mute = vast.getMute();
            if (!vast.getAdBeans().isEmpty()) {
                // 装配广告
                List<AdBean> tmpAdItems = new ArrayList<>(vast.getAdBeans());
                // Items are sorted by numeric sequence, and setDuration and setCache both see the
                // sorted list. A missing sequence sorts last; a non-numeric one makes parseInt throw.
                if (tmpAdItems.size() >= 2) {
                    // 根据贴片sequence排序
                    Collections.sort(tmpAdItems, new Comparator<AdBean>() {
                        @Override
                        public int compare(AdBean o1, AdBean o2) {
                            int int1 = sequenceOf(o1);
                            int int2 = sequenceOf(o2);
                            // Explicit comparison rather than subtraction, so the
                            // Integer.MAX_VALUE given to a missing sequence cannot overflow, as
                            // MAX_VALUE minus -1 would.
                            return int1 < int2 ? -1 : (int1 == int2 ? 0 : 1);
                        }
                    });
                }
                // 总时长
                setDuration(tmpAdItems);
                // 缓存
                setCache(tmpAdItems);
                // 给贴片赋值
                if (this.adItems == null) {
                    // adItems is appended to, not replaced, so items from an earlier init stay
                    // ahead of these.
                    adItems = new LinkedList<>();
                }
                adItems.addAll(tmpAdItems);
            } else if (!vast.getErrors().isEmpty()) {
                if (mPluginListener != null) {
                    mPluginListener.log("发送error回调");
                }
                sendError(vast.getErrors());
                allStop();
                // A VAST with only error URLs reports them and ends the pod before anything plays;
                // false tells the host nothing will play.
                return false;
            } else {
                if (mPluginListener != null) {
                    mPluginListener.log("Ad 和 error同时为空");
                }
                allStop();
                return false;
            }
        } else {
            if (mPluginListener != null) {
                mPluginListener.log("请输入VAST数据");
            }
            // Empty data returns false without calling allStop, so the view's state is left as it
            // was.
            return false;
        }
        // true only when at least one ad was queued; whether any of them can play is decided later
        // in playAd.
        return true;
    }

    @Override
    public void plugin_pause() {
        if (mPluginListener != null) {
            mPluginListener.log("plugin_pause");
        }

        // Pauses the video and both timers together, so the countdown and quartile marks stay in
        // step with playback.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }

        if (mCurrentTimer != null && mCurrentTimer.isRunning()) {
            mCurrentTimer.pause();
        }

        if (mTimer != null && mTimer.isRunning()) {
            mTimer.pause();
        }
    }

    @Override
    public void plugin_resume() {
        if (mPluginListener != null) {
            mPluginListener.log("plugin_resume");
        }
        // Starts the video view whenever it is not playing. Only timers marked paused are resumed,
        // so a timer not yet started waits for onPrepared or onLoadSuccess.
        if (mVideoView != null && !mVideoView.isPlaying()) {
            mVideoView.start();
        }

        if (mCurrentTimer != null && mCurrentTimer.isPaused()) {
            mCurrentTimer.resume();
        }

        if (mTimer != null && mTimer.isPaused()) {
            mTimer.resume();
        }
    }

    @Override
    public void plugin_start() {
        if (mPluginListener != null) {
            mPluginListener.log("plugin_start");
            // STARTED is sent before the first item is polled.
            mPluginListener.onEvent("STARTED");
            mPluginListener.log("准备播放第一个");
        }
        // nextPlay polls the first item of the queue sorted in plugin_init.
        nextPlay();
    }

    @Override
    public void plugin_stop() {
        if (mPluginListener != null) {
            mPluginListener.log("plugin_stop \n");
        }
        // Stop goes through the normal teardown, so the host receives the close event and
        // ADS_COMPLETED here too.
        allStop();
    }

}
