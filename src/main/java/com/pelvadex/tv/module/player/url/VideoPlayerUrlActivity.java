/*
 * Plays one video from a URL carried by the intent, full screen, with the system or Exo player
 * chosen from config. initContent sets up the player and loads the URL. VideoControl drives
 * playback and reports back through the VideoControlListener callbacks. onKeyDown maps remote keys
 * to showing the panel, seeking, and play or pause. A static per-URL list of open times, filled 2
 * s after each open, lets finish decide whether to send a play-problem log. Subclasses can hook in
 * through isKeyHandledExternally, onEarlyExit, onResumeHook, getUrl and forceSystemPlayer.
 */
package com.pelvadex.tv.module.player.url;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import app.core.base.util.ThreadUtils;

import app.config.AppConfig;
import app.store.largefile.HttpExecutor;
import base.common.app.request.log.LogRequest;
import shared.core.base.model.response.ApiResponse;

import com.talrizo.core.app.UiEvent;
import com.talrizo.mediaplayer.view.Type;
import com.talrizo.mediaplayer.view.VideoView;
import com.pelvadex.tv.app.BaseActivityTV;
import com.pelvadex.tv.ui.video.VideoControl;
import com.pelvadex.tv.ui.video.VideoControlListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoPlayerUrlActivity extends BaseActivityTV implements VideoControlListener {
    /**
     * Shared by every instance in the process. It maps a URL to the times, in ms, it was opened,
     * oldest first; finish reads and clears it.
     */
    static Map<String, List<Long>> playTimestamps = new ConcurrentHashMap<String, List<Long>>();
    protected VideoView videoView;
    protected VideoControl videoControl;
    /**
     * When true, setupPlayer picks the system player whatever AppConfig says.
     */
    protected boolean forceSystemPlayer = false;
    private boolean hideReport;
    private boolean wasPlaying;
    /**
     * Start of the 12 s window that finish uses to judge that playback never began; it is reset at
     * the end of initContent.
     */
    private long openTime;
    protected boolean started;
    /**
     * True after the control reports the video finished. finish then skips onEarlyExit, and onStop
     * neither pauses nor closes the screen.
     */
    protected boolean exited;
    /**
     * Playback position in ms, saved in onStop and used, less 1 s, in onStart.
     */
    private int resumePosition;
    protected boolean useSystemPlayer = true;
    private boolean paused;

    public VideoPlayerUrlActivity() {
        this.openTime = System.currentTimeMillis();
    }

    // Remembers when this URL was played.
    private void recordPlayTime() {
        String url = this.getUrl();
        if (url != null && url.trim().length() > 0) {
            // The list is created on the first play of a URL. Entries are appended, so index 0 is
            // the oldest, which finish compares against 15 s.
            List<Long> list = playTimestamps.get(url);
            if (list == null) {
                list = new ArrayList<Long>();
                playTimestamps.put(url, list);
            }

            list.add(System.currentTimeMillis());
        }
    }

    private String getIntentUrl() {
        // A preview (ActivityNavigator.openVideoUrl) hands its URL over as the intent's data.
        String url = this.getIntent().getStringExtra("KEY_S_URL");
        return url != null ? url : this.getIntent().getDataString();
    }

    /**
     * finish passes the current foreground activity here, because this one is already finishing by
     * then.
     */
    protected void reportPlay(Activity activity, String url) {
        if (this.hideReport) {
            return;
        }
        HttpExecutor.execute(new LogRequest(activity, "video play problem: " + url), ApiResponse.class, null);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        this.setContentView(LayoutIds.video_play);
        this.videoView = this.findViewById(ViewIds.videoView);
        this.videoControl = this.findViewById(ViewIds.videoControl);
        this.hideReport = this.getIntent().getBooleanExtra("KEY_HIDE_REPORT", false);
        // The player type and listeners must be in place before loadVideo gives the view its URI.
        this.setupPlayer();
        this.loadVideo();
        // The weak reference keeps the pending task from holding a closed activity. A play is
        // counted only if the screen is still open 2 s later, so leaving sooner records nothing.
        final WeakReference<VideoPlayerUrlActivity> activityRef = new WeakReference(this);
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoPlayerUrlActivity activity = activityRef.get();
                if (activity != null && activity.isFinishing() == false) {
                    String url = activity.getUrl();
                    if (url != null && url.trim().length() > 0) {
                        activity.recordPlayTime();
                    }
                }

            }
        }, 2000L);
        // Reset after setup and load, so the 12 s no-start window runs from here, not from
        // construction.
        this.openTime = System.currentTimeMillis();
    }

    /**
     * Hook: a subclass returning true sends every key except KEYCODE_UNKNOWN to the default
     * handling.
     */
    protected boolean isKeyHandledExternally() {
        return false;
    }

    /**
     * Stops current playback, then repeats setup, so a changed player setting or forceSystemPlayer
     * takes effect before the URL is loaded again.
     */
    public void reloadVideo() {
        if (this.videoView != null) {
            this.videoView.stop();
        }

        this.setupPlayer();
        this.loadVideo();
    }

    @Override
    protected void reloadUi(UiEvent event) {
    }

    @Override
    protected void setFullscreen() {
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onPrepared() {
        // Marking playback as started keeps finish from reporting a no-start.
        this.started = true;
        this.videoControl.playVideo();
    }

    @Override
    @SuppressLint({"RestrictedApi"})
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on press and does not reach the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                this.onBackPressed();
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onFinished() {
        // Set before finish so that finish does not treat this as an early exit.
        this.exited = true;
        this.finish();
    }

    @Override
    public void finish() {
        // super.finish runs first; the rest only stops playback and decides whether to report.
        super.finish();
        // Leaving with progress at 90 or below, before onFinished has fired, calls onEarlyExit.
        if (!this.exited && this.videoControl.getProgress() <= 90) {
            this.onEarlyExit();
        }

        if (this.videoView != null) {
            this.videoView.stop();
        }

        try {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The task clears this URL's timestamps so the count starts over after a
                    // report. It then waits 1.5 s and logs through whichever activity is current
                    // at that point.
                    final String url = VideoPlayerUrlActivity.this.getUrl();
                    if (VideoPlayerUrlActivity.playTimestamps != null) {
                        List<Long> list = VideoPlayerUrlActivity.playTimestamps.get(url);
                        if (list != null) {
                            list.clear();
                        }
                    }

                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Activity activity = com.talrizo.core.app.AppInfo.getInstance().getCurrentActivity();
                            if (activity != null && activity.isFinishing() == false) {
                                VideoPlayerUrlActivity.this.reportPlay(activity, url);
                            }

                        }
                    }, 1500L);
                }
            };
            // Report when playback never started within 12 s, or when the URL was opened
            // at least three times and the first of these was more than 15 s ago.
            if (System.currentTimeMillis() - this.openTime > 12000L && !this.started) {
                // Example: opened at 0 and left at 13 s with no onPrepared gives 13000 > 12000 and
                // no start, so the report goes out.
                runnable.run();
            } else {
                String url = this.getUrl();
                if (url != null && url.trim().length() > 0 && VideoPlayerUrlActivity.playTimestamps != null) {
                    List<Long> list = VideoPlayerUrlActivity.playTimestamps.get(url);
                    // Example: opens recorded at 20 s, 40 s and 60 s and a finish at 61 s give
                    // three entries, the first 41 s old, so a report is sent.
                    if (list != null && list.size() >= 3 && System.currentTimeMillis() - list.get(0) > 15000L) {
                        runnable.run();
                    }
                }
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Hook called from finish on an early exit; it is empty here.
     */
    public void onEarlyExit() {
    }

    @Override
    public void onProgress(int duration, int current) {
    }

    @Override
    public void onError() {
    }

    @Override
    public void onPaused() {
        // Remembered so that onResumed calls onResumeHook only after a real pause.
        this.paused = true;
        if (this.videoView != null) {
            this.videoView.pause();
        }

    }

    @Override
    public void onResumed() {
        if (this.paused) {
            this.onResumeHook();
        }

        this.paused = false;
    }

    public void onResumeHook() {
    }

    @Override
    protected void onDestroy() {
        // The player is stopped before the base class tears the activity down.
        if (this.videoView != null) {
            this.videoView.stop();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // KEYCODE_UNKNOWN is consumed and ignored.
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            return true;
        } else if (this.isKeyHandledExternally()) {
            return super.onKeyDown(keyCode, event);
        } else {
            // With no usable URL the key is neither handled here nor passed to the default
            // handling.
            String url = this.getUrl();
            if (url != null && url.trim().length() != 0) {
                // Each seek moves 2% of the duration, but never less than 5 s.
                byte minStepSec = 5;
                if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
                    int maxMs;
                    int stepMs;
                    int targetMs;
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // With left, right, Enter or center, the first press only reveals the
                        // panel; the action happens once the panel is already shown.
                        if (!this.videoControl.isPanelShown()) {
                            this.videoControl.showPanel(true, true);
                        } else {
                            this.videoControl.showPanel(true, true);
                            this.videoView.canSeekBackward();
                            maxMs = this.videoView.getDuration();
                            if (maxMs > 0) {
                                // Example: a 600000 ms video gives a 12000 ms step. A 60000 ms
                                // video gives 1200 ms, which is raised to 5000.
                                stepMs = (int)((double)maxMs * 0.02D);
                                if (stepMs < minStepSec * 1000) {
                                    stepMs = minStepSec * 1000;
                                }

                                targetMs = this.videoView.getCurrentPosition();
                                targetMs -= stepMs;
                                if (targetMs < 0) {
                                    targetMs = 0;
                                }

                                // The target becomes a whole percent by integer division. For
                                // example, 19000 ms of 600000 gives 3, which lands on 18000 ms.
                                this.videoControl.seekToPercent(targetMs * 100 / maxMs);
                            }
                        }

                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (!this.videoControl.isPanelShown()) {
                            this.videoControl.showPanel(true, true);
                        } else {
                            this.videoControl.showPanel(true, true);
                            this.videoView.canSeekForward();
                            maxMs = this.videoView.getDuration();
                            if (maxMs > 0) {
                                stepMs = (int)((double)maxMs * 0.02D);
                                if (stepMs < minStepSec * 1000) {
                                    stepMs = minStepSec * 1000;
                                }

                                targetMs = this.videoView.getCurrentPosition();
                                targetMs += stepMs;
                                if (targetMs >= maxMs) {
                                    // A target at or past the end is pulled to 2 s before it. For
                                    // example, 57000 + 5000 in a 60000 ms video becomes 58000,
                                    // which is 96%.
                                    targetMs = maxMs - 2000;
                                }

                                this.videoControl.seekToPercent(targetMs * 100 / maxMs);
                            }
                        }

                        return true;
                    } else {
                        return super.onKeyDown(keyCode, event);
                    }
                } else {
                    if (!this.videoControl.isPanelShown()) {
                        this.videoControl.showPanel(true, true);
                    } else {
                        this.videoControl.showPanel(true, true);
                        // With the panel shown, Enter and D-pad center toggle between play and
                        // pause.
                        if (this.videoControl.isPlaying()) {
                            this.videoControl.pauseVideo();
                        } else {
                            this.videoControl.playVideo();
                        }
                    }

                    return true;
                }
            } else {
                return false;
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        this.videoControl.showPanel(true, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.wasPlaying) {
            if (!this.videoControl.isPlaying()) {
                this.videoControl.playVideo();
            }
        }

        // Resumes 1 s before the saved position. On the first start the value is 0, becomes -1000,
        // and no seek happens.
        this.resumePosition -= 1000;
        if (this.resumePosition > 0) {
            this.videoView.seekTo(this.resumePosition);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The state is read before pausing and stopping, since those would make it report not
        // playing and lose the position.
        this.wasPlaying = this.videoView.isPlaying();
        this.resumePosition = this.videoView.getCurrentPosition();
        if (!this.exited) {
            this.videoControl.pauseVideo();
        }

        if (this.videoView != null) {
            this.videoView.stop();
        }

        // This calls Activity.finish directly, so the early-exit and report logic in this class's
        // finish does not run when the screen is left. A player that has exited (an after-video
        // ad covers it) stays until it finishes itself.
        if (!this.exited) {
            super.finish();
        }
    }

    @Override
    public void unbindDrawables(View view) {
        // Detaches background drawable callbacks down the whole view tree, so the drawables no
        // longer refer to these views.
        if (view != null && view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }

        // AdapterView is skipped because its removeAllViews throws; other groups are emptied after
        // their children are walked.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                this.unbindDrawables(((ViewGroup) view).getChildAt(i));
            }

            ((ViewGroup) view).removeAllViews();
        }

    }

    /**
     * Hook for subclasses. Reporting, timestamps and key handling go through it, while loadVideo
     * reads the intent directly.
     */
    protected String getUrl() {
        return this.getIntentUrl();
    }

    protected void loadVideo() {
        String url = this.getIntentUrl();
        // A blank URL leaves the view without a source.
        if (url != null && url.trim().length() > 0) {
            this.videoView.setVideoURI(Uri.parse(url), null);
            if (this.videoControl != null) {
                // Playback is requested here right away and again from onPrepared.
                this.videoControl.playVideo();
            }
        }

    }

    protected void setupPlayer() {
        // AppConfig's default-player flag selects the system player; otherwise Exo is used.
        this.useSystemPlayer = AppConfig.getInstance().isDefaultPlayer();
        if (this.forceSystemPlayer) {
            this.useSystemPlayer = true;
        }

        if (this.useSystemPlayer) {
            this.videoView.setPlayerType(Type.System);
        } else {
            this.videoView.setPlayerType(Type.Exo);
        }

        this.videoView.setVisibility(View.VISIBLE);
        this.videoControl.setVisibility(View.VISIBLE);
        // This activity receives the control's callbacks, and the control drives this view.
        this.videoControl.setControlListener(this);
        this.videoControl.setVideoView(this.videoView);
    }
}
