/*
 * Plays one URI on a SurfaceView through either android.media.MediaPlayer or IjkMediaPlayer,
 * picked from type each time setVideoURI opens a video. Both engines' callbacks funnel into the
 * same private handlers ready, completed, failed and buffered, which update the shared fields and
 * notify the listeners. Until ready runs, prepared is false and every control call only records
 * its intent in playWhenReady or seekWhenReady. The surface callbacks keep surfaceHolder current
 * and pass it to whichever engine is open, so the surface may appear before or after the video.
 */
package com.talrizo.mediaplayer.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The app's player view: plays one URI on its surface through the engine of its {@link Type}
 * (System: android.media.MediaPlayer; Exo: IjkMediaPlayer) and reports ready, completion, errors
 * and buffering to its listeners. start() and seekTo() called before the video is ready take
 * effect once it is.
 */
public class VideoView extends SurfaceView implements IVideoView, SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnBufferingUpdateListener {

    public interface OnUpdateScheduledListener {
        /** Called each time the player reports new buffering progress (see getBufferPercentage). */
        void onUpdateScheduled(VideoView videoView);
    }

    private static Type defaultType = Type.System;

    /**
     * Copied from defaultType when the view is built, so a later setDefaultType leaves this view's
     * type alone.
     */
    private Type type = defaultType;
    // Exactly one of the two is set while a video is open.
    private MediaPlayer systemPlayer;
    /**
     * Built as IjkMediaPlayer but used only through the IMediaPlayer interface.
     */
    private IMediaPlayer exoPlayer;
    /**
     * Null before surfaceCreated and again after surfaceDestroyed; setVideoURI attaches the
     * display only when this is set, and otherwise surfaceCreated attaches it later.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * True only between ready() and the next release(); it guards every engine call in the control
     * and getter methods.
     */
    private boolean prepared;
    /**
     * Cleared by pause, stop, completion and error; release leaves it alone, so a start() before
     * setVideoURI still plays the new video.
     */
    private boolean playWhenReady;
    /**
     * A pending position in ms; 0 means none, so a pending seek to 0 is not replayed.
     */
    private int seekWhenReady;
    private int bufferPercentage;

    private OnReadyListener readyListener;
    private OnCompleteListener completeListener;
    private OnErrorListener errorListener;
    private OnUpdateScheduledListener updateScheduledListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this callback the surface would never reach the engine and the video would have
        // no picture.
        getHolder().addCallback(this);
    }

    /** The type of views made from now on. */
    public static void setDefaultType(Type type) {
        defaultType = type;
    }

    /** Takes effect with the next setVideoURI. */
    public void setPlayerType(Type type) {
        this.type = type;
    }

    /**
     * Closes the current video and prepares the new one. headers go with the request on the System
     * engine; the Exo engine takes the URI alone.
     */
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        // Frees the previous engine and clears prepared before the new one is built, so the
        // one-engine-at-a-time rule holds.
        release();
        seekWhenReady = 0;
        bufferPercentage = 0;
        try {
            if (type == Type.Exo) {
                exoPlayer = new IjkMediaPlayer();
                exoPlayer.setOnPreparedListener(this);
                exoPlayer.setOnCompletionListener(this);
                exoPlayer.setOnErrorListener(this);
                exoPlayer.setOnBufferingUpdateListener(this);
                exoPlayer.setDataSource(uri.toString());
                // If the surface does not exist yet, surfaceCreated attaches it to this engine
                // later.
                if (surfaceHolder != null) {
                    exoPlayer.setDisplay(surfaceHolder);
                }
                // Returns at once; onPrepared later calls ready().
                exoPlayer.prepareAsync();
            } else {
                systemPlayer = new MediaPlayer();
                systemPlayer.setOnPreparedListener(this);
                systemPlayer.setOnCompletionListener(this);
                systemPlayer.setOnErrorListener(this);
                systemPlayer.setOnBufferingUpdateListener(this);
                systemPlayer.setDataSource(getContext(), uri, headers);
                if (surfaceHolder != null) {
                    systemPlayer.setDisplay(surfaceHolder);
                }
                systemPlayer.prepareAsync();
            }
        } catch (IOException | IllegalArgumentException e) {
            // Frees the half-built engine; failed() then clears playWhenReady and tells the error
            // listener.
            release();
            failed();
        }
    }

    public void start() {
        // Set even when not prepared, so ready() can start playback later.
        playWhenReady = true;
        // Once prepared, exactly one engine is non-null, so the else branch always has exoPlayer.
        if (prepared) {
            if (systemPlayer != null) {
                systemPlayer.start();
            } else {
                exoPlayer.start();
            }
        }
    }

    public void pause() {
        // Cleared even before preparation, so ready() will not autostart.
        playWhenReady = false;
        // isPlaying is false while unprepared, so the engine's pause is reached only on a prepared
        // engine.
        if (isPlaying()) {
            if (systemPlayer != null) {
                systemPlayer.pause();
            } else {
                exoPlayer.pause();
            }
        }
    }

    /** Stops playback and frees the engine; setVideoURI opens a video again. */
    public void stop() {
        playWhenReady = false;
        // surfaceHolder is kept, so the next setVideoURI attaches to the same surface.
        release();
    }

    public void seekTo(int msec) {
        // The last call wins: seekTo(5000) and then seekTo(8000) before ready leaves 8000 to be
        // applied.
        if (!prepared) {
            seekWhenReady = msec;
        } else if (systemPlayer != null) {
            systemPlayer.seekTo(msec);
        } else {
            exoPlayer.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        if (!prepared) {
            return false;
        }
        return systemPlayer != null ? systemPlayer.isPlaying() : exoPlayer.isPlaying();
    }

    /** In ms; -1 until the video is ready. */
    public int getDuration() {
        if (!prepared) {
            return -1;
        }
        // IjkMediaPlayer reports a long; the int cast holds values up to 2^31 ms, about 24.8 days.
        return systemPlayer != null ? systemPlayer.getDuration() : (int) exoPlayer.getDuration();
    }

    /** In ms; 0 until the video is ready. */
    public int getCurrentPosition() {
        if (!prepared) {
            return 0;
        }
        return systemPlayer != null ? systemPlayer.getCurrentPosition() : (int) exoPlayer.getCurrentPosition();
    }

    /** Share of the stream buffered so far, 0 to 100. */
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    /**
     * Before preparation seekTo still works by storing the position, but this reports false.
     */
    public boolean canSeekBackward() {
        return prepared;
    }

    public boolean canSeekForward() {
        return prepared;
    }

    public void setOnReadyListener(OnReadyListener listener) {
        readyListener = listener;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        completeListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnUpdateScheduledListener(OnUpdateScheduledListener listener) {
        updateScheduledListener = listener;
    }

    private void release() {
        // Cleared first so the getters return their defaults; both checks run, and only one engine
        // is ever set.
        prepared = false;
        if (systemPlayer != null) {
            systemPlayer.release();
            systemPlayer = null;
        }
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    /**
     * The holder is stored even when null, so a later setVideoURI skips a surface that is gone.
     */
    private void setDisplay(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (systemPlayer != null) {
            systemPlayer.setDisplay(holder);
        }
        if (exoPlayer != null) {
            exoPlayer.setDisplay(holder);
        }
    }

    private void ready() {
        // Set before seekTo so the stored seek reaches the engine instead of being stored again.
        prepared = true;
        // Seek, then listener, then start: the listener may call pause(), which clears
        // playWhenReady before it is checked below.
        if (seekWhenReady > 0) {
            seekTo(seekWhenReady);
            seekWhenReady = 0;
        }
        if (readyListener != null) {
            readyListener.onReady(this);
        }
        if (playWhenReady) {
            start();
        }
    }

    private void completed() {
        // Completion ends the play intent; a new video needs another start().
        playWhenReady = false;
        if (completeListener != null) {
            completeListener.onComplete(this);
        }
    }

    private void failed() {
        playWhenReady = false;
        if (errorListener != null) {
            errorListener.onError(this);
        }
    }

    private void buffered(int percent) {
        // Each engine update overwrites the value; it is reset to 0 only by setVideoURI.
        bufferPercentage = percent;
        if (updateScheduledListener != null) {
            updateScheduledListener.onUpdateScheduled(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        setDisplay(null);
    }

    // Engine callbacks. An error is handled here, so the engine reports no completion after it.

    @Override
    public void onPrepared(MediaPlayer mp) {
        ready();
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        ready();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        completed();
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        completed();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        failed();
        return true;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        failed();
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        buffered(percent);
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        buffered(percent);
    }
}
