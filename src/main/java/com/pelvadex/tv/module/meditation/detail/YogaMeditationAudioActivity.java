/*
 * Plays one meditation's audio full screen on a TV, found by the id in the bundle given to
 * initContent, with a title, an optional day label, an animated background image and a progress
 * bar with remaining time. initContent builds the views and an IjkMediaPlayer, then after a 1.5
 * second loading delay sets the listeners and starts async preparation. onPrepared starts playback
 * unless the screen was left in the meantime. The destroyed, prepared and paused flags are shared
 * by the lifecycle callbacks, the delayed runnable, the player listeners and the center-key
 * handler. onResume starts a half-second progress timer and onPause cancels it, pausing audio too
 * when PaymentChannelManager says so.
 */
package com.pelvadex.tv.module.meditation.detail;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.res.anim.AnimRes;
import app.res.anim.DrawableResources;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import app.meditation.MeditationManager;
import app.core.base.model.meditation.MeditationItem;
import app.core.base.util.ThreadUtils;

import com.talrizo.core.app.UiEvent;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.ErrorHandler;
import com.talrizo.core.util.PeriodicTask;
import com.talrizo.core.util.TaskTimer;
import com.talrizo.core.util.TimeUtils;
import com.pelvadex.tv.app.BaseActivityTV;
import com.pelvadex.tv.app.PaymentChannelManager;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class YogaMeditationAudioActivity extends BaseActivityTV {
    /**
     * Set first thing in onDestroy; the delayed setup runnable and onPrepared check it so they
     * stop once the player has been released.
     */
    private boolean destroyed = false;

    private LazyLoadingImageView backgroundImage;
    private IMediaPlayer mediaPlayer;

    /**
     * Becomes true only inside onPrepared; until then the center key is not handled here and falls
     * through to the superclass.
     */
    private boolean prepared = false;
    /**
     * True between onPause and onResume; onPrepared reads it to decide whether to start playback.
     */
    private boolean paused = false;

    private MeditationItem meditation;
    private PeriodicTask progressTimer;
    private ProgressBar progressBar;
    private ImageView audioButton;

    /**
     * The icon change goes through ThreadUtils.runOnUiThread, so this can be called from the
     * player's onPrepared callback.
     */
    private void showPauseIcon() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audioButton.setImageResource(DrawableResources.icon_audio_pause);
            }
        });
    }

    private void startBgAnimation() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (backgroundImage != null) {
                    Animation translate = AnimationUtils.loadAnimation(getContext(), AnimRes.anim_meditation_train_img);
                    backgroundImage.startAnimation(translate);
                }
            }
        });
    }

    /**
     * Cancels any earlier timer first, so repeated onResume calls leave only one timer running;
     * each tick posts a runnable that reads duration and position and updates the bar and time
     * text.
     */
    private void startProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = new PeriodicTask() {
            @Override
            public void onTick() {
                if (mediaPlayer != null) {
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            int total = (int) mediaPlayer.getDuration();
                            int position = (int) mediaPlayer.getCurrentPosition();
                            // Duration is not positive before the source is known, so the update
                            // is skipped, which also avoids dividing by zero. Example: position
                            // 30,000 ms of 120,000 ms gives 30000 * 100 / 120000 = 25 percent and
                            // 90,000 ms remaining.
                            if (total > 0) {
                                progressBar.setProgress(position * 100 / total);

                                // Clamped at zero in case the position reads past the duration.
                                int remaining = Math.max(0, total - position);
                                TextView timeView = (TextView) findViewById(ViewIds.time);
                                if (timeView != null) {
                                    timeView.setText(TimeUtils.formatTime(formatTime(remaining), remaining));
                                }
                            }
                        }
                    });
                }
            }
        };
        // Starts immediately, then runs every 0.5 seconds
        TaskTimer.schedule(progressTimer, 0L, 500L);
    }

    @Override
    protected void loadMainBackground() {
        // don't load main background
    }

    @Override
    protected void reloadUi(UiEvent event) {

    }


    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_meditation_train_audio);
        progressBar = (ProgressBar) findViewById(ViewIds.progress_bar);
        progressBar.setProgress(0);

        // Both values default to -1 when absent; if getMeditation yields null, the activity
        // finishes before any other view is filled or a player is created.
        int day = savedInstanceState.getInt("KEY_I_DAY_INDEX", -1);
        int meditationId = savedInstanceState.getInt("KEY_I_MEDITATION_ID", -1);

        meditation = MeditationManager.getInstance().getMeditation(meditationId);
        if (meditation == null) {
            finish();
            return;
        }

        audioButton = (ImageView) findViewById(ViewIds.audio_btn);

        TextView titleView = (TextView) findViewById(ViewIds.title);
        titleView.setText(meditation.getTitle());

        TextView dateView = (TextView) findViewById(ViewIds.date);
        // The day index is zero-based, so index 2 shows "-- Day 3 --"; a negative index hides the
        // label.
        if (day >= 0) {
            dateView.setText("-- Day " + (day + 1) + " --");
        } else {
            dateView.setVisibility(View.GONE);
        }

        WindowManager wm = getWindowManager();
        int height = wm.getDefaultDisplay().getHeight();

        backgroundImage = (LazyLoadingImageView) findViewById(ViewIds.bg_img);
        ViewGroup.LayoutParams params = backgroundImage.getLayoutParams();
        // Makes the image 200 px taller than the display and shifts it up by 200, so on a 1080 px
        // display it is 1280 px tall and spans y -200 to 1080.
        params.height = height + 200;
        backgroundImage.setY(-200.0F);
        backgroundImage.setImageWithSize(meditation.getBgImage(), "");
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        showLoading(false);

        // The listeners and data source are set only after the 1.5 second delay while the loading
        // indicator shows; if the activity was destroyed meanwhile, the runnable returns before
        // touching the released player.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                hideLoading();

                mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IMediaPlayer iMediaPlayer) {
                        // isFinishing covers the case where finish was called but onDestroy has
                        // not run yet.
                        if (destroyed || YogaMeditationAudioActivity.this.isFinishing()) {
                            return;
                        }
                        // Left while preparing: stay paused like onPause does; the center key starts it.
                        if (paused && PaymentChannelManager.getInstance().shouldPauseOnLeave()) {
                            prepared = true;
                            return;
                        }

                        showPauseIcon();
                        mediaPlayer.start();
                        startBgAnimation();
                        prepared = true;
                    }
                });

                mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(IMediaPlayer iMediaPlayer) {
                        finish();
                    }
                });

                mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {
                        ErrorHandler.showToast(YogaMeditationAudioActivity.this.getContext(), "播放出错，请退出重试～");
                        // Returning false reports the error as not handled by this listener; it
                        // only shows a toast and does not release the player.
                        return false;
                    }
                });

                // prepareAsync returns at once and playback begins in onPrepared. An IOException
                // from setDataSource shows the same toast and leaves prepared false, so the center
                // key never toggles playback.
                try {
                    mediaPlayer.setDataSource(meditation.getAudio());
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    ErrorHandler.showToast(YogaMeditationAudioActivity.this.getContext(), "播放出错，请退出重试～");
                    e.printStackTrace();
                }
            }
        }, 1500L);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        unbindDrawables(findViewById(ViewIds.rootView));
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallow events with an unknown key code
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            return true;

        }
        // Once prepared, center toggles play and pause and swaps the icon to show the next action;
        // before that, or with no player, the key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (prepared && mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    audioButton.setImageResource(DrawableResources.icon_audio_play);
                } else {
                    mediaPlayer.start();
                    audioButton.setImageResource(DrawableResources.icon_audio_pause);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set even when audio keeps playing, so onPrepared can tell the screen was left.
        paused = true;

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        // When shouldPauseOnLeave is false, audio keeps playing after leaving and only the
        // progress timer stops.
        if (PaymentChannelManager.getInstance().shouldPauseOnLeave()) {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            audioButton.setImageResource(DrawableResources.icon_audio_play);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on the first resume after initContent; the timer's ticks skip updates until
        // the player reports a positive duration.
        paused = false;

        startProgressTimer();
    }

    /**
     * The threshold is strictly over one hour: 3,600,001 ms gets "kk:mm:ss" while exactly
     * 3,600,000 ms gets "mm:ss". The pattern is passed to TimeUtils.formatTime together with the
     * remaining milliseconds.
     */
    private String formatTime(int ms) {
        if (ms > 60 * 60 * 1000) {
            return "kk:mm:ss";
        } else {
            return "mm:ss";
        }
    }
}
