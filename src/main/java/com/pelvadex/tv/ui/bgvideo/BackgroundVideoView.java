/*
 * Plays a looping background video copied from the app's assets into the cache folder, through a
 * MediaPlayer drawn onto this TextureView. The texture callbacks (or the SurfaceHolder callbacks,
 * for a holder) attach a surface and call startPlayback, and setAssetPath calls it too, so
 * playback starts once a surface and a path both exist. The requestId counter keeps only the
 * newest start pass from starting the player. The loading flag blocks further passes until a
 * surface is destroyed, and prepared lets a later pass resume instead of preparing again.
 * Destroying the texture releases the player, and the next available callback builds a new one.
 */
package com.pelvadex.tv.ui.bgvideo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.talrizo.core.util.StringUtils;
import com.talrizo.core.util.ErrorHandler;

import java.io.File;
import java.io.IOException;

public class BackgroundVideoView extends TextureView implements TextureView.SurfaceTextureListener, SurfaceHolder.Callback {

	/**
	 * Asset-relative path, also used as the file name of the cached copy.
	 */
	String assetPath;
	MediaPlayer mediaPlayer;
	/**
	 * Bumped by every start pass that gets past the loading check; each prepared listener keeps
	 * its own value and starts playback only if it is still the latest.
	 */
	int requestId;
	/**
	 * Set once a pass reaches the player; only the two surface-destroyed callbacks clear it, so a
	 * new path given meanwhile is stored but not played.
	 */
	boolean loading;
	/**
	 * True once a prepare has been started; the error listener and texture destruction clear it,
	 * which forces the next pass to reset and prepare again.
	 */
	boolean prepared;
	SurfaceTexture surfaceTexture;
	Surface surface;
	SurfaceHolder holder;

	/**
	 * Copies the asset into the cache "TalriZo/video" folder, deleting any earlier copy first. The
	 * returned file is named by assetPath.
	 */
	private File extractAsset(String path) {
		File videoDir = new File(this.getContext().getCacheDir(), "TalriZo/video");
		File cachedFile = new File(videoDir, this.assetPath);
		if (cachedFile.exists()) {
			cachedFile.delete();
		}
		StringUtils.copyAssetToDir(getContext(), videoDir, path);
		return new File(videoDir, this.assetPath);
	}
	public BackgroundVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public BackgroundVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * The player exists from construction, so a start pass that runs before any surface exists
	 * returns at the surface check without touching a null player.
	 */
	public void init(Context context, AttributeSet attrs) {
		mediaPlayer = new MediaPlayer();
		setSurfaceTextureListener(this);
	}

	public void startPlayback() {
		if (this.loading) {
			return;
		}
		// The counter moves before the surface and path check, so even a pass that returns early
		// invalidates any preparation still pending.
		final int id = ++this.requestId;
		try {
			// Either a texture or a holder is enough; for example setAssetPath before the view is
			// laid out returns here, and onSurfaceTextureAvailable retries later.
			if ((surfaceTexture == null && holder == null) || assetPath == null) {
				return;
			}
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(final MediaPlayer mediaPlayer) {
					if(id!=requestId){
						return;
					}
					mediaPlayer.start();
				}
			});
			// Blocks further calls until a surface destroyed callback clears it.
			this.loading = true;
			// Resume only works when an earlier prepare ran and playback has moved past position
			// 0; otherwise the player is reset and prepared from scratch.
			if(prepared && mediaPlayer.getCurrentPosition() > 0){
				mediaPlayer.start();
			}else{
				prepared = true;
				//开始播放背景视频
				mediaPlayer.reset();
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mediaPlayer, int frameWork, int sysError) {
						ErrorHandler.showToast(BackgroundVideoView.this.getContext(), "fuck:" + frameWork + "---" + sysError);
						Log.e("fuck","fuck:" + frameWork + "---" + sysError);
						// Returning true marks the error as handled, so MediaPlayer does not go on
						// to call a completion listener.
						prepared = false;
						return true;
					}
				});
				mediaPlayer.setLooping(true);
				mediaPlayer.setDataSource(extractAsset(this.assetPath).getAbsolutePath());
				// prepare() blocks until the file is ready or throws; a throw lands in the catch
				// below with loading still true.
				mediaPlayer.prepare();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		this.surfaceTexture = surfaceTexture;
		// The destroyed callback releases and drops the player, so a new one is needed when the
		// texture comes back.
		if (this.mediaPlayer == null) {
			this.mediaPlayer = new MediaPlayer();
		}

		this.surface = new Surface(this.surfaceTexture);
		this.mediaPlayer.setSurface(surface);
		startPlayback();
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		// Returning true lets the TextureView release the texture itself; with the player and
		// prepared both cleared, the next available callback builds and prepares a fresh player.
		this.surfaceTexture = null;
		if (this.surface != null) {
			this.surface.release();
		}
		this.surface = null;
		this.loading = false;
		this.mediaPlayer.setSurface(null);
		this.mediaPlayer.release();
		this.mediaPlayer = null;
		this.prepared = false;
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
		// The same texture needs no change; a different one is wrapped in a new Surface and handed
		// to the player, after the old Surface is released.
		if(surfaceTexture == this.surfaceTexture) {
		} else {
			this.surfaceTexture = surfaceTexture;
			if (this.surface != null) {
				this.surface.release();
			}
			this.surface = new Surface(this.surfaceTexture);
			this.mediaPlayer.setSurface(surface);
		}
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
		if(surfaceTexture == this.surfaceTexture) {
		} else {
			this.surfaceTexture = surfaceTexture;
			if (this.surface != null) {
				this.surface.release();
			}
			this.surface = new Surface(this.surfaceTexture);
			this.mediaPlayer.setSurface(surface);
		}
	}

	/**
	 * Triggers a start pass right away; while loading is true the new path is kept but not played
	 * until a surface is destroyed and recreated.
	 */
	public void setAssetPath(String path) throws IOException {
		assetPath = path;
		startPlayback();
	}
	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		this.holder = surfaceHolder;
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		mediaPlayer.setDisplay(surfaceHolder);
		startPlayback();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Unlike the texture path, the player and the prepared flag survive here, so the next
		// surfaceCreated can resume from the current position.
		this.holder = null;
		this.loading = false;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(null);
		}
	}

}
