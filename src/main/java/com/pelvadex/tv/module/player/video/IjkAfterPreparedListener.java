/*
 * When the video view's player is prepared, hides the fragment's root, then in a posted task
 * stores the duration, starts the fragment's countdown and starts playback.
 */
package com.pelvadex.tv.module.player.video;

import app.core.base.util.ThreadUtils;

import com.pelvadex.tv.ui.video.ijkplayer.VideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

class IjkAfterPreparedListener implements IMediaPlayer.OnPreparedListener {

    final  AdvAfterFragment fragment;

    final  VideoView view;

    IjkAfterPreparedListener(AdvAfterFragment fragment, VideoView view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {

        fragment.hideFragmentRoot();

        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // VideoView sets prepared before calling this listener, so this is the length in
                // ms; -1 if released first.
                fragment.durationMs = view.getDuration();
                fragment.startIjkCountdown(view);
                view.start();
            }
        });
    }
}
