/*
 * Receives the MediaPlayer prepared callback for the Android view: it hides the fragment's loading
 * indicator, then posts a PreparedRunnable to the UI thread to store the duration, start the
 * countdown and start playback.
 */
package com.pelvadex.tv.module.player.video;

import android.media.MediaPlayer;

import app.core.base.util.ThreadUtils;

import com.pelvadex.tv.ui.video.VideoView;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final AdvPreFragment owner;
    final VideoView view;
    VideoPreparedListener(AdvPreFragment owner, VideoView view) {
        this.owner = owner;
        this.view = view;
    }
    @Override
    public void onPrepared(MediaPlayer mp) {
        owner.hideLoading();
        ThreadUtils.runOnUiThread(new PreparedRunnable(this));
    }
}
