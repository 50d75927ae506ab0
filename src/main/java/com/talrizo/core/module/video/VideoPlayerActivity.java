/*
 * Full-screen player for the URL passed in the "KEY_S_URL" extra, with a VideoControlVideoView
 * driving the VideoView and reporting back through the ControlListener callbacks. The layout
 * depends on the whitelist flag in ConfigManager. Play state and position are saved on pause and
 * restored on resume about one second earlier. onVideoStart and onResumeVideo are empty hooks:
 * finish calls the first when playback did not complete, and the first play start after a pause
 * calls the second.
 */
package com.talrizo.core.module.video;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.VideoView;

import com.talrizo.core.R;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.BaseModel;
import com.talrizo.core.business.config.ConfigManager;
import com.talrizo.core.ui.video.VideoControlVideoView;

public class VideoPlayerActivity extends BaseActivity implements VideoControlVideoView.ControlListener {

	protected VideoView videoView;
	protected VideoControlVideoView videoControl;

	protected View contentView;

	private boolean wasPlaying;
	private int savedPosition;

	@Override
	protected void onBaseEvent(BaseModel model) {
	}

	@Override
	protected void onBaseSetup() {
	}

	@Override
	public void finish(){
		super.finish();

		// exitRequested is set only by onPlayCompleted, so leaving early with progress at or below
		// 90 runs the onVideoStart hook after the activity has begun finishing.
		if(!exitRequested && videoControl.getProgress()<=90){
			this.onVideoStart();
		}
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
        if( ConfigManager.getInstance().isWhiteList() ){
            contentView = getLayoutInflater().inflate(R.layout.video_play_white_list, null);
        }else {
            contentView = getLayoutInflater().inflate(R.layout.video_play, null);
        }

		this.setContentView(contentView);

		this.videoView = (VideoView) findViewById(R.id.videoView);
		this.videoControl = (VideoControlVideoView) findViewById(R.id.videoControl);

		videoControl.setVideoView(this.videoView);
		videoControl.setControlListener(this);

		updateSurfaceSize();

		this.loadVideo();
	}

	@Override
	protected void setFullscreenFlags(){
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	protected void loadVideo(){
		videoView.setVideoURI(Uri.parse(getVideoUrl()));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateSurfaceSize();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Read before the control pauses, since afterwards isPlaying would be false. The pause is
		// skipped when exitRequested, because playback has completed and the activity is
		// finishing.
		wasPlaying = videoView.isPlaying();
		savedPosition = videoView.getCurrentPosition();

		if(!exitRequested)videoControl.pause();
	}


	@Override
	protected void onRestart() {
		super.onRestart();

		videoControl.showControls(true, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Playback restarts only if it was running before and the control is not showing its
		// play-state view.
		if (wasPlaying && !videoControl.isPlayStateVisible()) {
			videoControl.play();
		}
		// Resumes one second early: a saved 4500 ms seeks to 3500, while a saved 800 ms gives -200
		// and no seek at all.
		savedPosition = savedPosition - 1000;
		if (savedPosition > 0) {
			videoView.seekTo(savedPosition);
		}

	}

	protected String getVideoUrl(){
		return this.getIntent().getStringExtra("KEY_S_URL");
	}

	@Override
	public void onPrepared2() {
		videoControl.play();
	}

	@Override
	public void onProgress(int progress, int total) {
	}

	/**
	 * Set after a pause so the next onPlayStarted runs the onResumeVideo hook once; the very first
	 * start does not.
	 */
	private boolean pendingAction;

	private boolean exitRequested;

	public void onVideoStart(){

	}

	public void onResumeVideo(){

	}

	@Override
	public void onPlayStarted() {
		if(pendingAction)onResumeVideo();
		pendingAction = false;
	}

	@Override
	public void onPlayPaused() {
		pendingAction = true;
	}

	@Override
	public void onPlayCompleted() {
		exitRequested = true;
		finish();
	}

	@Override
	public void onPlayError() {
	}

	public void unbindDrawables(View view) {
		if(view==null)return;

		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		// AdapterView rejects removeAllViews and its children belong to its adapter, so it is left
		// intact; other groups are emptied after each child is unbound.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

    public void updateSurfaceSize(){
        try {
            // Any Throwable from the holder is ignored.
            videoView.getHolder().setSizeFromLayout();
        } catch (Throwable e) {}
    }
}
