/*
 * A video control overlay: it inflates a layout with top and bottom bars, play and pause buttons,
 * a seek bar, time labels, a title, a share button and a loading indicator, and passes user
 * actions to an EventControl set by the owner. The bars are shown and hidden through a Handler
 * with message codes 1 to 4, so a delayed auto-hide can be queued and later cancelled by the next
 * show or hide. A tap on the panel toggles the bars. An app setting can swap the roles of the play
 * and pause buttons, and the button methods check that setting.
 */
package com.talrizo.core.ui.video;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import com.talrizo.core.R;
import com.talrizo.core.app.AppSettings;

public class VideoControl extends FrameLayout {
    /**
     * Holds the requested state and is set at once by hideControls and showControls, not when an
     * animation ends; the tap toggle reads it.
     */
    private boolean controlsVisible = true;
    /**
     * When false, taps no longer toggle the bars; only setEnableShowPannel changes it.
     */
    private boolean panelEnabled = true;
    private EventControl eventControl;
    /**
     * The last value passed to setTimeElapse, in milliseconds, stored before the label update is
     * posted.
     */
    private int elapseTime = 0;
    private ShareListener shareListener;

    /* control show/hide action */
    private Handler messageHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Views are looked up on each message; when the layout was not inflated (edit mode) a
            // lookup returns null, and that exception is swallowed along with any other.
            try {
                View topFrame = findViewById(R.id.topFrame);
                View topFrameBackground = findViewById(R.id.topFrameBackground);
                View bottomFrame = findViewById(R.id.bottomFrame);
                View bottomFrameBackground = findViewById(R.id.bottomFrameBackground);

                switch (msg.what) {
                    case 1: // show without animation
                        topFrame.setTranslationY(0);
                        bottomFrame.setTranslationY(0);
                        topFrameBackground.setAlpha(1);
                        bottomFrameBackground.setAlpha(1);
                        break;
                    case 2: // show with animation
                        topFrame.animate().translationY(0).start();
                        bottomFrame.animate().translationY(0).start();
                        topFrameBackground.animate().alpha(1).setInterpolator(new AccelerateInterpolator(2)).start();
                        bottomFrameBackground.animate().alpha(1).setInterpolator(new AccelerateInterpolator(2)).start();
                        break;
                    case 3: // hide without animation
                        // Codes 3 and 4 also arrive late from an auto-hide, so this brings the
                        // flag back to false when that delayed hide runs.
                        controlsVisible = false;
                        // The bars slide off by their own heights; before layout those heights are
                        // 0, so only the backgrounds change.
                        topFrame.setTranslationY(-topFrame.getHeight());
                        bottomFrame.setTranslationY(bottomFrame.getHeight());
                        topFrameBackground.setAlpha(0);
                        bottomFrameBackground.setAlpha(0);
                        break;
                    case 4: // hide with animation
                        controlsVisible = false;
                        topFrame.animate().translationY(-topFrame.getHeight()).start();
                        bottomFrame.animate().translationY(bottomFrame.getHeight()).start();
                        topFrameBackground.animate().alpha(0).start();
                        bottomFrameBackground.animate().alpha(0).start();
                        break;
                }
            } catch (Exception eee){}
        }

    };

    /* the control panel */
    public VideoControl(Context context) {
        // Each constructor ends in setupViews, which a subclass may override; it runs before any
        // subclass constructor body.
        super(context);
        setupViews();
    }

    public VideoControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public VideoControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    /**
     * Durations over one hour (3,600,000 ms) get an hours field; for example, 3,725,000 ms formats
     * as 01:02:05 and 125,000 ms as 02:05.
     */
    private String pickTimePattern(int t) {
        if (t > 3600000) {
            return "kk:mm:ss";
        } else {
            return "mm:ss";
        }
    }

    /**
     * The millisecond count is formatted as an instant after the epoch in UTC, so no local zone
     * offset is added to the duration.
     */
    private String formatTime(int t) {
        SimpleDateFormat format = new SimpleDateFormat(pickTimePattern(t));
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(t));
    }

    private SeekBar getSeekBar() {
        return (SeekBar) findViewById(R.id.seekBar);
    }

    protected void setupViews() {

        // In a layout editor preview nothing is inflated or wired, so lookups in the other methods
        // find no views.
        if (!isInEditMode()) {
            View contentView = inflate(getContext(), R.layout.video_control, this);

            View playBtn = contentView.findViewById(R.id.play);
            View pauseBtn = contentView.findViewById(R.id.pause);

            // With the swap setting on, the play button pauses and the pause button plays; the two
            // listeners mirror each other.
            playBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppSettings.getInstance().isPlayPauseSwapped()) {
                        pause();
                    } else {
                        play();
                    }
                }
            });

            pauseBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppSettings.getInstance().isPlayPauseSwapped()) {
                        play();
                    } else {
                        pause();
                    }
                }
            });

            SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user seek; setProgress calls made in code also reach this
                    // listener with fromUser false and are ignored.
                    if (fromUser) {
                        seekTo(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            View shareBtn = findViewById(R.id.share);
            shareBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareListener != null) {
                        shareListener.onShareClicked();
                    }
                }
            });

            // This is evaluated during construction, when shareListener is still null.
            // setShareListener updates this visibility.
            shareBtn.setVisibility(shareListener == null ? View.GONE : View.VISIBLE);

        }
    }

    /**
     * The value is passed on unchanged; VideoControlVideoView treats it as a percentage of the
     * duration.
     */
    public final void seekTo(int progress) {
        if (eventControl != null) {
            eventControl.onSeek(progress);
        }
    }

    public void hideControls(boolean animate) {
        controlsVisible = false;
        // Pending show messages are dropped so that a queued show cannot undo this hide.
        messageHandler.removeMessages(2);
        messageHandler.removeMessages(1);
        messageHandler.sendEmptyMessage(animate ? 4 : 3);
    }

    public void showControls(boolean animate, boolean autoHide) {
        controlsVisible = true;
        // Dropping pending hides also cancels an auto-hide queued by an earlier call, so each show
        // restarts the 4,000 ms countdown.
        messageHandler.removeMessages(4);
        messageHandler.removeMessages(3);
        messageHandler.sendEmptyMessage(animate ? 2 : 1);
        if (autoHide) {
            // The auto-hide reuses the animate choice: an animated show is hidden with animation 4
            // seconds later.
            messageHandler.sendEmptyMessageDelayed(animate ? 4 : 3, 4000);
        }
    }

    /**
     * Normally the pause button is shown while playing; with the swap on, the play button is. The
     * buttons change before onPlay is called.
     */
    public final void play() {

        if (AppSettings.getInstance().isPlayPauseSwapped()) {
            findViewById(R.id.play).setVisibility(VISIBLE);
            findViewById(R.id.pause).setVisibility(GONE);
        } else {
            findViewById(R.id.play).setVisibility(GONE);
            findViewById(R.id.pause).setVisibility(VISIBLE);
        }

        if (eventControl != null) {
            eventControl.onPlay();
        }
    }

    public final void pause() {
        // Unlike play, the listener is told before the buttons change.
        if (eventControl != null) {
            eventControl.onPause();
        }

        if (AppSettings.getInstance().isPlayPauseSwapped()) {
            findViewById(R.id.pause).setVisibility(VISIBLE);
            findViewById(R.id.play).setVisibility(GONE);
        } else {
            findViewById(R.id.pause).setVisibility(GONE);
            findViewById(R.id.play).setVisibility(VISIBLE);
        }

    }

    /**
     * True when the button shown during playback is visible, meaning the panel is showing the
     * playing state; which button that is depends on the swap setting.
     */
    final public boolean isPlayStateVisible() {

        if (AppSettings.getInstance().isPlayPauseSwapped()) {
            return findViewById(R.id.play).getVisibility() == VISIBLE;
        } else {
            return findViewById(R.id.pause).getVisibility() == VISIBLE;
        }
    }

    public boolean isControlsVisible() {
        return controlsVisible;
    }

    public int getElapseTime() {
        return elapseTime;
    }

    public int getProgress() {
        return getSeekBar().getProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only a single-pointer ACTION_DOWN toggles. A visible panel hides with animation, and a
        // hidden one shows and auto-hides after 4 seconds.
        if (panelEnabled && event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (controlsVisible) {
                        hideControls(true);
                    } else {
                        showControls(true, true);
                    }
                    break;
            }
        }


        return super.onTouchEvent(event);
    }

    /* interface */
    public void setEnableShowPannel(boolean v) {
        // Each view is null-checked because this may run when the layout was not inflated.
        panelEnabled = v;
        View view;
        view = findViewById(R.id.bottomFrame);
        if (view != null) {
            view.setVisibility(v ? VISIBLE : GONE);
        }
        view = findViewById(R.id.topFrame);
        if (view != null) {
            view.setVisibility(v ? VISIBLE : GONE);
        }
        view = findViewById(R.id.topFrameBackground);
        if (view != null) {
            view.setVisibility(v ? VISIBLE : GONE);
        }
        view = findViewById(R.id.bottomFrameBackground);
        if (view != null) {
            view.setVisibility(v ? VISIBLE : GONE);
        }

        // Disabling also clears controlsVisible and queues a hide without animation; enabling does
        // not show the bars again.
        if (!v) {
            hideControls(false);
        }
    }

    public void setEventControl(EventControl eventControl) {
        this.eventControl = eventControl;
    }

    public void setLoadingVisible(boolean v) {
        findViewById(R.id.progressBar).setVisibility(v ? VISIBLE : GONE);
    }

    public void setProgress(int percentage) {
        getSeekBar().setProgress(percentage);
    }

    public void setSecondProgress(int percentage) {
        getSeekBar().setSecondaryProgress(percentage);
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
        View shareBtn = findViewById(R.id.share);
        if (shareBtn != null) {
            shareBtn.setVisibility(shareListener == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The field is updated at once, while the label text is set in a posted Runnable on the view's
     * thread.
     */
    public void setTimeElapse(final int time) {
        elapseTime = time;
        post(new Runnable() {
            @Override
            public void run() {
                ((TextView)findViewById(R.id.elapseTime)).setText(formatTime(time));
            }
        });
    }

    public void setTimeLeft(final int time) {
        post(new Runnable() {
            @Override
            public void run() {
                ((TextView)findViewById(R.id.leftTime)).setText(formatTime(time));
            }
        });
    }

    public void setTitle(String title) {
        ((TextView)findViewById(R.id.title)).setText(title);
    }



    /* interfaces */
    public interface ShareListener {
        void onShareClicked();
    }

    /**
     * Receives user actions; onSeek gets the raw seek bar progress.
     */
    public interface EventControl {
        void onPlay();
        void onSeek(int progress);
        void onPause();
    }
}
