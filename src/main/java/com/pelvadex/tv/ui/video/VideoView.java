/*
 * Wraps the platform VideoView by registering itself as the superclass's prepared, completion and
 * error listener, and passing events on to listeners stored by the overridden setters. Each
 * prepare applies the looping flag to the MediaPlayer before the user's prepared listener runs.
 * Completions closer than 400 ms to the last one are held back and checked again, every error is
 * swallowed, and each size change fixes the surface size to the holder's frame.
 */
package com.pelvadex.tv.ui.video;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.util.AttributeSet;

@Deprecated
public class VideoView extends android.widget.VideoView implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	MediaPlayer.OnPreparedListener userPreparedListener;
	MediaPlayer.OnCompletionListener userCompletionListener;
	MediaPlayer mediaPlayer;
	boolean looping = false;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupListeners(context, attrs);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupListeners(context, attrs);
	}

	public void setupListeners(Context context, AttributeSet attrs) {
		// The superclass setters are needed because the overrides here only store user listeners;
		// calling them plainly would store this object as its own target.
		super.setOnPreparedListener(this);
		super.setOnCompletionListener(this);
		super.setOnErrorListener(this);
	}

	public void fixSurfaceSize() {
		try {
			int width = this.getWidth();
			int height = this.getHeight();
			Rect surfaceFrame = this.getHolder().getSurfaceFrame();
			// When the view size and the surface frame differ, the holder is fixed to the frame's
			// size.
			if (width != surfaceFrame.width() || height != surfaceFrame.height()) {
				this.getHolder().setFixedSize(surfaceFrame.width(), surfaceFrame.height());
			}
		} catch (Exception ex) {
		}

	}

	/**
	 * Set at construction, so a completion within 400 ms of creation is held back too.
	 */
	long lastCompletionTime = System.currentTimeMillis();

	@Override
	public void onCompletion(final MediaPlayer player) {
		int duration = getDuration();
		// Completions arriving too close together are re-checked once the remaining time has passed,
		// and dropped if the re-check still falls within 400 ms of the last completion
		if (System.currentTimeMillis() - lastCompletionTime < 400) {
			// The check runs again after the remaining play time; for example a duration of 30,000
			// ms at position 29,800 waits 200 ms.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (System.currentTimeMillis() - lastCompletionTime >= 400) {
						onCompletion(player);
					}
				}
			}, duration - getCurrentPosition());
		} else {
			lastCompletionTime = System.currentTimeMillis();
			if (userCompletionListener != null) {
				userCompletionListener.onCompletion(player);
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true tells the platform VideoView the error is handled, so it shows no error
		// dialog and does not report completion.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
		// The MediaPlayer is only reached here, so setLoop called after preparing takes effect at
		// the next prepare.
		this.mediaPlayer.setLooping(this.looping);
		if (this.userPreparedListener != null) {
			this.userPreparedListener.onPrepared(mediaPlayer);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fixSurfaceSize();
	}

	public void setLoop(boolean looping) {
		this.looping = looping;
	}

	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
		this.userCompletionListener = completionListener;
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
		this.userPreparedListener = preparedListener;
	}
}
