package com.talrizo.mediaplayer.view;

/**
 * The engine a {@link VideoView} plays through.
 */
public enum Type {
    /** android.media.MediaPlayer. */
    System,
    /** ExoPlayer; no ExoPlayer package is served here, so it plays through ijkplayer's IjkMediaPlayer. */
    Exo
}
