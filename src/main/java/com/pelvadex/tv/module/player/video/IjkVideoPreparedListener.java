/*
 * When the ijk advert video is prepared, hides the loading view and posts the start step to the UI
 * thread, where the countdown and playback begin.
 */
package com.pelvadex.tv.module.player.video;

import app.core.base.util.ThreadUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

class IjkVideoPreparedListener implements IMediaPlayer.OnPreparedListener {
    final AdvAfterActivity activity;
    final com.pelvadex.tv.ui.video.ijkplayer.VideoView view;

    IjkVideoPreparedListener(AdvAfterActivity activity, com.pelvadex.tv.ui.video.ijkplayer.VideoView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        this.activity.hideLoading();
        ThreadUtils.runOnUiThread(new IjkVideoStartRunnable(this));
    }
}
