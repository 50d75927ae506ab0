package tv.danmaku.ijk.media.player;

import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk.media.player), which no registry serves:
 * only the calls and listeners the app uses. IjkMediaPlayer implements it.
 */
public interface IMediaPlayer {

    void setAudioStreamType(int streamType);

    void setDataSource(String path) throws IOException;

    void setDisplay(SurfaceHolder holder);

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void seekTo(long msec);

    void release();

    boolean isPlaying();

    long getDuration();

    long getCurrentPosition();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        /** Returning false lets the player go on to report completion. */
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnBufferingUpdateListener {
        /** percent: share of the stream buffered so far, 0 to 100. */
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }
}
