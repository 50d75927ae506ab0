/*
 * When the ijk player is prepared, hides the owner's loading view and passes an
 * IjkPreparedRunnable, built from this listener, to ThreadUtils.runOnUiThread.
 */
package com.pelvadex.tv.module.player.video;

import app.core.base.util.ThreadUtils;

import com.pelvadex.tv.ui.video.ijkplayer.VideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

class IjkPreparedListener implements IMediaPlayer.OnPreparedListener {
    final AdvPreFragment owner;
    final VideoView view;
    IjkPreparedListener(AdvPreFragment owner, VideoView view) {
        this.owner = owner;
        this.view = view;
    }
    @Override
    public void onPrepared(IMediaPlayer mp) {
        owner.hideLoading();
        ThreadUtils.runOnUiThread(new IjkPreparedRunnable(this));
    }
}
