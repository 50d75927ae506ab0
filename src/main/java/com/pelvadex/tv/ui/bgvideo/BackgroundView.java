/*
 * Layers a background video between two full-size images that show the same placeholder picture: a
 * poster underneath and a cover on top. The cover starts hidden; showCoverAndPause shows it over
 * the paused video, and startWithFade restarts the video and removes the cover. Removal fades the
 * cover out only when this view has stopped being visible since the last start, and is instant
 * otherwise. Sources come from setAssetPath or setVideoUrl, each of which also sets the
 * placeholder.
 */
package com.pelvadex.tv.ui.bgvideo;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talrizo.core.ui.animation.SimpleAnimationListener;

import java.io.IOException;

public class BackgroundView extends FrameLayout {
	BackgroundIjkVideoView videoView;
	ImageView cover;
	ImageView poster;
	/**
	 * Drawable id shown in both poster and cover; null leaves their images unchanged.
	 */
	Integer placeholderRes;

	public BackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	public BackgroundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	public BackgroundView(Context context) {
		super(context);
		initViews(context, null);
	}

	private void initViews(Context context, AttributeSet attrs) {
		poster = new ImageView(context);
		videoView = new BackgroundIjkVideoView(context);
		cover = new ImageView(context);
		// Child order sets drawing order: the poster is drawn first, the video over it, and the
		// cover above both.
		addView(poster, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		addView(cover, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		cover.setVisibility(GONE);
		poster.setBackgroundColor(0xfff2f2f2);
		cover.setBackgroundColor(0xfff2f2f2);
	}

	public boolean isVideoPlaying() {
		if(videoView != null) {
			return videoView.isPlaying();
		}
		return false;
	}

	public void showCoverAndPause() {
		if(cover != null) {
			cover.setVisibility(VISIBLE);
		}
		if(videoView != null) {
			videoView.pause();
		}
	}

	/**
	 * Set by onVisibilityChanged when this view or an ancestor becomes INVISIBLE or GONE;
	 * startWithFade reads and clears it.
	 */
	boolean fadeCoverPending;

	public void startWithFade() {
		videoView.start();
		if (fadeCoverPending) {
			// Starts at this view's own alpha but never below 0.05, so a fully transparent view
			// still gets a fade; for alpha 0 it runs from 0.05 to 0 over 100 ms.
			Animation ani = new AlphaAnimation(Math.max(getAlpha(), 0.05f), 0f);
			ani.setDuration(100);
			ani.setAnimationListener(new SimpleAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// An AlphaAnimation does not change the view's state, so without this the
					// cover would snap back to full opacity when the animation ends.
					cover.setVisibility(View.GONE);
				}
			});
			ani.setInterpolator(new AccelerateInterpolator());

			cover.startAnimation(ani);
		} else {
			cover.setVisibility(View.GONE);
		}
		// Cleared on each start, so a later start with no hiding in between drops the cover at
		// once.
		fadeCoverPending = false;
	}

	public void release() {
		if(videoView != null) {
			videoView.release();
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility != VISIBLE) {
			fadeCoverPending = true;
		}
	}

	public void setAssetPath(String path, Integer placeholderRes) throws IOException {
		videoView.setAssetPath(path);
		this.placeholderRes = placeholderRes;
		if (this.placeholderRes != null) {
			// Failures such as an invalid resource id are swallowed; the id stays stored even if
			// the images were not set.
			try {
				poster.setImageResource(this.placeholderRes);
				cover.setImageResource(this.placeholderRes);
			} catch (Throwable th) {
			}
		}
	}

	public void setLooping(boolean looping){
		videoView.setLooping(looping);
	}

	public void setVideoUrl(String url, Integer placeholderRes) throws IOException {
		videoView.setVideoURI(Uri.parse(url));
		this.placeholderRes = placeholderRes;
		if (this.placeholderRes != null) {
			try {
				poster.setImageResource(this.placeholderRes);
				cover.setImageResource(this.placeholderRes);
			} catch (Throwable th) {
			}
		}
	}

}
