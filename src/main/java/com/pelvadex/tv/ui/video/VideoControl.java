/*
 * Drives an overlay for a VideoView from the shared media player library: play and pause buttons,
 * a seek bar, time labels, a share button and top and bottom panels. setVideoView installs a
 * PlaybackListener that reacts to ready, complete, error and buffer-update events and forwards
 * them to a VideoControlListener. While attached, a task ticks every 500 ms and posts progress
 * updates onto the view's queue; these set the seek bar as a percentage, update the labels and the
 * listener, and post a notification when the position stays the same for over 10 seconds. Panel
 * show and hide requests go through a Handler, so a delayed auto-hide can be cancelled by a later
 * request.
 */
package com.pelvadex.tv.ui.video;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.util.PeriodicTask;
import com.talrizo.core.util.TaskTimer;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.mediaplayer.view.IVideoView;
import app.config.AppConfig;
import com.pelvadex.tv.R;

public class VideoControl extends FrameLayout {

	public interface ShareListener {
		public void onShare();
	}

	class PlaybackListener implements IVideoView.OnReadyListener, IVideoView.OnErrorListener, IVideoView.OnCompleteListener, com.talrizo.mediaplayer.view.VideoView.OnUpdateScheduledListener {
		/**
		 * Set when the listener is created in setVideoView, so a completion within 500 ms of that
		 * call is ignored as well.
		 */
		long lastCompleteTime = System.currentTimeMillis();

		@Override
		public void onReady(IVideoView videoView) {
			hidePanel(true);
			setLoadingVisible(false);
			// Posted, so onPrepared runs after the current callback returns, on this view's
			// thread.
			VideoControl.this.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onPrepared();
					}
				}
			});
		}

		@Override
		public void onError(IVideoView videoView) {
			pauseVideo();
			if (listener != null) {
				listener.onError();
			}
		}

		@Override
		public void onUpdateScheduled(com.talrizo.mediaplayer.view.VideoView videoView) {
			SeekBar seekBar = getSeekBar();
			// Scales buffer percentage to the seek bar's maximum; with max 100 and 37% buffered
			// the secondary progress is 37, and with max 1000 it is 370.
			int progress = seekBar != null ? (int) (seekBar.getMax() * videoView.getBufferPercentage() / 100.0F) : 0;
			setSecondProgress(progress);
		}

		@Override
		public void onComplete(IVideoView videoView) {
			// Repeated completion events within 500 ms of the last one that was handled are
			// ignored.
			if(System.currentTimeMillis() - lastCompleteTime < 500){
				return;
			}
			lastCompleteTime = System.currentTimeMillis();
			findViewById(R.id.pause).setVisibility(View.GONE);
			findViewById(R.id.play).setVisibility(View.VISIBLE);
			if (listener != null) {
				// The seek bar progress comes from the timer as a percentage, so onFinished fires
				// only when playback reached at least 90; an earlier completion only swaps the
				// buttons.
				if (getProgress() >= 90) {
					listener.onFinished();
				}
			}
		}
	}

	private VideoControlListener listener;

	private com.talrizo.mediaplayer.view.VideoView videoView;

	private PeriodicTask progressTask;

	private boolean panelShown = true;

	private boolean panelEnabled = true;

	private ShareListener shareListener;

	// 视频播放异常情况判断
	private long lastUpdateTime = 0;
	/**
	 * Start time of a stall while playing with a known duration; 0 means no stall is being timed.
	 */
	private long playDelayTime = 0;
	/**
	 * Position seen on the previous tick; the minimum int never equals a real position, so the
	 * first tick cannot count as a stall.
	 */
	private int lastPosition = Integer.MIN_VALUE;

	public VideoControl(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	public VideoControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private SeekBar getSeekBar() {
		return (SeekBar) findViewById(R.id.seekBar);
	}

	private int elapsedTime;

	public int getElapseTime(){
		return elapsedTime;
	}

	public int getProgress() {
		SeekBar seekBar = getSeekBar();
		return seekBar != null ? seekBar.getProgress() : 0;
	}

	/**
	 * Message codes: 1 shows the panels instantly and 2 animates them in, while 3 and 4 hide them
	 * instantly or animated by moving each frame off by its own height. Exceptions are swallowed,
	 * for example null views when initViews returned early in edit mode.
	 */
	private Handler panelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try{
				View topFrame = findViewById(R.id.topFrame);
				View topFrameBackground = findViewById(R.id.topFrameBackground);
				View bottomFrame = findViewById(R.id.bottomFrame);
				View bottomFrameBackground = findViewById(R.id.bottomFrameBackground);
				switch (msg.what) {
					// Cases 1 and 2 leave panelShown alone; showPanel sets it before sending them.
					case 1:
						// 强制显示
						topFrame.setTranslationY(0);
						bottomFrame.setTranslationY(0);
						topFrameBackground.setAlpha(1);
						bottomFrameBackground.setAlpha(1);
						break;
					case 2:
						// 显示
						topFrame.animate().translationY(0).start();
						bottomFrame.animate().translationY(0).start();
						topFrameBackground.animate().alpha(1).setInterpolator(new AccelerateInterpolator(2)).start();
						bottomFrameBackground.animate().alpha(1).setInterpolator(new AccelerateInterpolator(2)).start();
						break;
					case 3:
						// 隐藏
						panelShown = false;
						topFrame.setTranslationY(-topFrame.getHeight());
						bottomFrame.setTranslationY(bottomFrame.getHeight());
						topFrameBackground.setAlpha(0);
						bottomFrameBackground.setAlpha(0);
						break;
					case 4:
						// 动画隐藏
						panelShown = false;
						topFrame.animate().translationY(-topFrame.getHeight()).start();
						bottomFrame.animate().translationY(bottomFrame.getHeight()).start();
						topFrameBackground.animate().alpha(0).start();
						bottomFrameBackground.animate().alpha(0).start();
						break;
					default:
						break;
				}
			}catch(Exception ex){
			}
		}

	};

	public void hidePanel(boolean slide) {
		panelShown = false;
		// Pending show messages are dropped first, so a queued show cannot undo this hide.
		panelHandler.removeMessages(2);
		panelHandler.removeMessages(1);
		panelHandler.sendEmptyMessage(slide ? 4 : 3);
	}

	protected void initViews() {
		if (isInEditMode()) {
			return;
		}

		// Inflating with this as the root attaches the layout's children directly to this
		// FrameLayout.
		View view = View.inflate(this.getContext(), R.layout.video_control, this);

		View play = view.findViewById(R.id.play);
		View pause = view.findViewById(R.id.pause);

		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				playVideo();
			}
		});

		pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pauseVideo();
			}
		});

		((SeekBar) findViewById(R.id.seekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek; the timer's setProgress calls arrive with fromUser false,
				// so they cause no seek loop.
				if (fromUser) {
					seekToPercent(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		View shareButton = findViewById(R.id.share);
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (shareListener != null) {
					shareListener.onShare();
				}
			}
		});
		// Hidden until setShareListener gives a listener.
		shareButton.setVisibility(shareListener == null ? View.GONE : View.VISIBLE);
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

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A single-finger press toggles the panels, and the event still goes on to the superclass.
		if (panelEnabled && ev.getPointerCount() == 1 && ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (panelShown) {
				hidePanel(true);
			} else {
				showPanel(true, true);
			}
		}
		return super.onTouchEvent(ev);
	}

	public boolean isPanelShown() {
		return panelShown;
	}

	/**
	 * Play state is read from the pause button, which playVideo, pauseVideo and onComplete switch,
	 * not from the player.
	 */
	public final boolean isPlaying() {
		try {
			return findViewById(R.id.pause).getVisibility() == View.VISIBLE;
		} catch (Exception ex) {
		}
		return false;
	}

	public void stopProgressTimer() {
		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
	}
	public void startProgressTimer() {
		// Any previous task is cancelled so two timers never run at once; the new one starts at
		// once and repeats every 500 ms.
		if (progressTask != null) {
			progressTask.cancel();
		}
		progressTask = new PeriodicTask() {
			@Override
			public void onTick() {
				if (videoView != null) {
					VideoControl.this.post(new Runnable() {
						@Override
						public void run() {

							int duration = videoView.getDuration();
							int current = videoView.getCurrentPosition();
							if(duration > 0) {
								// Returning while paused leaves lastPosition alone, so time spent
								// paused never counts as a stall.
								if(!isPlaying()){
									return;
								}
								// 视频播放异常情况判断
								if(lastPosition == current){
									// The first repeated position records the stall start; with
									// 500 ms ticks a stall beginning at 0 is reported at about
									// 10.5 s, and clearing the start time lets another report come
									// after a further 10 s.
									if(playDelayTime == 0){
										playDelayTime = System.currentTimeMillis();
									}
									// 超过10s没有更新
									if(System.currentTimeMillis() - playDelayTime > 10000){
										playDelayTime = 0;
										if(AppConfig.getInstance().isVideoErrorReportEnabled()){
											NotificationCenter.getInstance().postNotification("NOTIFICATION_SMOOTH_VIDEO_ERROR", null);
										}
									}
								}else{
									playDelayTime = 0;
								}
								// Refreshing this while playing normally restarts the
								// unknown-duration stall timer for later.
								lastUpdateTime = System.currentTimeMillis();
								lastPosition = current;

								// Integer percent, for example 45,000 ms of 180,000 gives 25.
								setProgress(current * 100 / duration);
								setTimeElapse(current);
								setTimeLeft(Math.max(0, duration - current));
								if (listener != null) {
									listener.onProgress(duration, Math.max(0, current));
								}
							} else {
								// 视频播放异常情况判断
								if(lastPosition == current){
									if(lastUpdateTime == 0){
										lastUpdateTime = System.currentTimeMillis();
									}
									if(System.currentTimeMillis() - lastUpdateTime > 10000){
										// 10秒没有得到更新
										lastUpdateTime = Long.MAX_VALUE;
										if(AppConfig.getInstance().isVideoErrorReportEnabled()){
											NotificationCenter.getInstance().postNotification("NOTIFICATION_SMOOTH_VIDEO_ERROR", null);
										}
									}
								}
								lastPosition = current;
							}
						}
					});
				}
			}
		};
		TaskTimer.schedule(progressTask, 0L, 500L);
	}

	public void setControlListener(VideoControlListener listener) {
		this.listener = listener;
	}

	/**
	 * Besides hiding the frames and backgrounds, the flag turns off touch toggling in
	 * onTouchEvent.
	 */
	public void setEnableShowPannel(boolean enabled) {
		panelEnabled = enabled;
		View bottomFrame = findViewById(R.id.bottomFrame);
		if (bottomFrame != null) {
			bottomFrame.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
		View topFrame = findViewById(R.id.topFrame);
		if (topFrame != null) {
			topFrame.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
		View topFrameBackground = findViewById(R.id.topFrameBackground);
		if (topFrameBackground != null) {
			topFrameBackground.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
		View bottomFrameBackground = findViewById(R.id.bottomFrameBackground);
		if (bottomFrameBackground != null) {
			bottomFrameBackground.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
		if (!enabled) {
			hidePanel(false);
		}
	}

	public void setLoadingVisible(boolean visible) {
		findViewById(R.id.progressBar).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * A nonzero value is taken as the stall start, so the 10 s count runs from it instead of from
	 * the next repeated position.
	 */
	public void setPlayVideoDelayTime(long playDelayTime) {
		this.playDelayTime = playDelayTime;
	}

	public void setProgress(int percent) {
		SeekBar seekBar = getSeekBar();
		if (seekBar != null) {
			seekBar.setProgress(percent);
		}
	}

	public void setSecondProgress(int percent) {
		SeekBar seekBar = getSeekBar();
		if (seekBar != null) {
			seekBar.setSecondaryProgress(percent);
		}
	}

	public void setShareListener(ShareListener shareListener) {
		this.shareListener = shareListener;
		findViewById(R.id.share).setVisibility(shareListener == null ? View.GONE : View.VISIBLE);
	}

	private String timePattern(int ms) {
		// The comparison is strict, so exactly 3,600,000 ms still uses the minutes pattern.
		if (ms > 60 * 60 * 1000) {
			return "kk:mm:ss";
		} else {
			return "mm:ss";
		}
	}

	public void setTimeElapse(final int ms) {
		// Stored at once for getElapseTime, while the label change is posted and runs later.
		elapsedTime = ms;
		this.post(new Runnable() {
			@Override
			public void run() {
				TextView textView = (TextView) findViewById(R.id.elapseTime);
				if (textView != null) {

					textView.setText(TimeUtils.formatTime(timePattern(ms),ms));
				}
			}
		});
	}

	public void setTimeLeft(final int ms) {
		this.post(new Runnable() {
			@Override
			public void run() {
				TextView textView = (TextView) findViewById(R.id.leftTime);
				if (textView != null) {
					textView.setText(TimeUtils.formatTime(timePattern(ms),ms));
				}
			}
		});
	}

	public void setTitle(String title) {
		((TextView) findViewById(R.id.title)).setText(title);
	}

	public void setVideoView(com.talrizo.mediaplayer.view.VideoView vv) {
		videoView = vv;
		setLoadingVisible(true);

		// One object handles all four events, so the completion de-duplication time is shared.
		PlaybackListener listener = new PlaybackListener();
		videoView.setOnReadyListener(listener);
		videoView.setOnCompleteListener(listener);
		videoView.setOnErrorListener(listener);
		videoView.setOnUpdateScheduledListener(listener);
	}

	public final void pauseVideo() {
		// Show the play button.
		findViewById(R.id.pause).setVisibility(View.GONE);
		findViewById(R.id.play).setVisibility(View.VISIBLE);
		try {
			if (videoView != null) {
				videoView.pause();
			}
			if (listener != null) {
				listener.onPaused();
			}
		} catch (Exception ex) {
		}
	}

	public final void playVideo() {
		// Show the pause button.
		findViewById(R.id.play).setVisibility(View.GONE);
		findViewById(R.id.pause).setVisibility(View.VISIBLE);
		try {
			if (videoView != null) {
				videoView.start();
			}
			if (listener != null) {
				listener.onResumed();
			}
		} catch (Exception ex) {
		}
	}

	public final void seekToPercent(final int percent) {
		if (videoView != null) {
			// For example a duration of 200,000 ms and percent 30 seek to 60,000 ms.
			videoView.seekTo(videoView.getDuration() * percent / 100);
		}
	}

	public void showPanel(boolean persistent, boolean slide) {
		panelShown = true;
		panelHandler.removeMessages(4);
		panelHandler.removeMessages(3);
		// Persistent requests send 2 now and 4 later, others 1 now and 3 later; both delayed hides
		// are removed first, so each call restarts the 4000 ms auto-hide.
		panelHandler.sendEmptyMessage(persistent ? 2 : 1);
		if (slide) {
			panelHandler.sendEmptyMessageDelayed(persistent ? 4 : 3, 4000);
		}
	}
}
