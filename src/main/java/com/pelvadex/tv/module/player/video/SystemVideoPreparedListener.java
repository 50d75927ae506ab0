/*
 * When the system advert video is prepared, hides the loading view and posts the start step to the
 * UI thread, where countdown and playback begin.
 */
package com.pelvadex.tv.module.player.video;

import android.media.MediaPlayer;

import app.core.base.util.ThreadUtils;

import com.pelvadex.tv.ui.video.VideoView;

class SystemVideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final AdvAfterActivity activity;
    final VideoView view;

    SystemVideoPreparedListener(AdvAfterActivity activity, VideoView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        this.activity.hideLoading();
        ThreadUtils.runOnUiThread(new SystemVideoStartRunnable(this));
    }
}
