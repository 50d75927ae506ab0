/*
 * When the system player is prepared, hides the fragment root, then posts work that copies the
 * player's duration into durationMs, starts the countdown bound to this view, and starts playback.
 */
package com.pelvadex.tv.module.player.video;

import android.media.MediaPlayer;

import app.core.base.util.ThreadUtils;

import com.pelvadex.tv.ui.video.VideoView;

class SystemPreparedListener implements  MediaPlayer.OnPreparedListener {

    final  AdvAfterFragment fragment;

    final  VideoView view;

    SystemPreparedListener(AdvAfterFragment fragment, VideoView view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        fragment.hideFragmentRoot();
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // Because the view passed to the ticker is not null, the countdown follows the
                // player's duration and position, and this durationMs value is not read.
                fragment.durationMs = view.getDuration();
                fragment.startSystemCountdown(view);
                view.start();
            }
        });
    }
}
