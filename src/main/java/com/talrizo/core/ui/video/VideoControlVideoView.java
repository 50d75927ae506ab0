/*
 * Binds the VideoControl panel to an Android VideoView: its EventControl starts, pauses and seeks
 * the VideoView and passes events on to an optional ControlListener. While the view is attached to
 * a window, a TimerTask scheduled with a 500 ms period posts a read of position and duration, and
 * updates the seek bar, time labels and listener. setVideoView installs a PlayerListener that
 * handles preparation, completion, errors and buffering. The VideoView may be set after
 * attachment; until then the timer ticks do nothing.
 */
package com.talrizo.core.ui.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import com.talrizo.core.R;
import com.talrizo.core.app.AppSettings;
import com.talrizo.core.util.TimerUtil;

import java.util.TimerTask;

public class VideoControlVideoView extends VideoControl {

    private android.widget.VideoView videoView;
    private ControlListener controlListener;
    private TimerTask progressTimer;

    /* The Video Control Panel Based on the VideoView */

    public VideoControlVideoView(Context context) {
        super(context);
    }

    public VideoControlVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoControlVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void setupViews() {
        // This runs inside the superclass constructor; the fields used by these callbacks are read
        // only later, when the user acts.
        super.setupViews();

        setEventControl(new VideoControl.EventControl() {
            @Override
            public void onPlay() {
                // play() has already switched the buttons before this runs, and they stay switched
                // if start or the listener throws.
                try {
                    if (videoView != null) {
                        videoView.start();
                    }
                    if (controlListener != null) {
                        controlListener.onPlayStarted();
                    }
                } catch (Exception exx) {

                }
            }

            @Override
            public void onSeek(int progress) {

                if (videoView != null) {
                    // Maps a 0 to 100 progress to milliseconds; for example, a duration of 200,000
                    // ms and progress 25 seek to 50,000 ms.
                    videoView.seekTo(videoView.getDuration() * progress / 100);
                }
            }

            @Override
            public void onPause() {
                try {
                    if (videoView != null) {
                        videoView.pause();
                    }
                    if (controlListener != null) {
                        controlListener.onPlayPaused();
                    }
                } catch (Exception exx) {

                }
            }
        });

    }

    public void startProgressTimer() {
        // Cancelling the previous task first keeps a single poller running when this is called
        // again, for example on re-attach.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = new TimerTask() {
            @Override
            public void run() {
                if (videoView != null) {
                    // The VideoView reads and the panel updates run on the view's thread through
                    // post.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            final int total = videoView.getDuration();
                            final int curr = videoView.getCurrentPosition();

                            // Ticks before a positive duration is known change nothing. Example:
                            // curr 30,000 of total 120,000 gives progress 25, elapsed 00:30 and
                            // left 01:30.
                            if (total > 0) {
                                setProgress(curr * 100 / total);
                                setTimeElapse(curr);
                                setTimeLeft(Math.max(0, total - curr));

                                if (controlListener != null) {
                                    controlListener.onProgress(total, Math.max(0, curr));
                                }

                            }
                        }
                    });
                }
            }
        };
        TimerUtil.schedule(progressTimer, 0L, 500L);
    }

    public void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startProgressTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopProgressTimer();
    }

    public void setControlListener(ControlListener controlListener) {
        this.controlListener = controlListener;
    }

    public void setVideoView(android.widget.VideoView videoView) {
        this.videoView = videoView;
        // The loading indicator stays on until onPrepared hides it.
        setLoadingVisible(true);

        PlayerListener pl = new PlayerListener();
        this.videoView.setOnPreparedListener(pl);
        this.videoView.setOnCompletionListener(pl);
        this.videoView.setOnErrorListener(pl);
        this.videoView.setOnCompletionListener(pl);


    }

    class PlayerListener implements
            MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener,
            MediaPlayer.OnPreparedListener,
            MediaPlayer.OnVideoSizeChangedListener {

        /**
         * This starts at listener creation, so a completion within 500 ms of setVideoView, or of
         * an earlier handled completion, is ignored.
         */
        long lastActionTime = System.currentTimeMillis();

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            setSecondProgress(percent);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {

            if (System.currentTimeMillis() - lastActionTime >= 500) {
                lastActionTime = System.currentTimeMillis();

                // The buttons reset as in pause(), but the EventControl is not called, so the
                // VideoView gets no pause call.
                if (AppSettings.getInstance().isPlayPauseSwapped()) {
                    findViewById(R.id.pause).setVisibility(VISIBLE);
                    findViewById(R.id.play).setVisibility(GONE);
                } else {
                    findViewById(R.id.pause).setVisibility(GONE);
                    findViewById(R.id.play).setVisibility(VISIBLE);
                }

                if (controlListener != null) {
                    controlListener.onPlayCompleted();
                }
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            // This goes through pause(), so the VideoView is paused and onPlayPaused fires before
            // onPlayError.
            pause();

            if (controlListener != null) {
                controlListener.onPlayError();
            }

            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {

            // mp is prepared
            mp.setOnBufferingUpdateListener(this);
            // From here on, buffering percentages drive the secondary progress; the bars hide with
            // animation and the loading indicator goes away.
            hideControls(true);
            setLoadingVisible(false);
            // onVideoPrepared is posted, so it runs after this callback returns and after the
            // panel changes above are queued.
            post(new Runnable() {
                @Override
                public void run() {
                    if (controlListener != null) {
                        controlListener.onVideoPrepared();
                    }
                }
            });
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

        }
    }

    /* interfaces */
    public interface ControlListener {
        void onPlayStarted();
        void onPlayPaused();
        void onPlayCompleted();
        void onPlayError();

        void onVideoPrepared();
        void onProgress(int full, int current);
    }
}
