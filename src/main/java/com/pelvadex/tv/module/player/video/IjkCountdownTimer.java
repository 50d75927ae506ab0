/*
 * Periodic task holding the activity, the ijk player and its own creation time, which the ticks
 * use as the clock start. Each tick's work is posted to the UI thread.
 */
package com.pelvadex.tv.module.player.video;

import app.core.base.util.ThreadUtils;

import com.talrizo.core.util.PeriodicTask;

class IjkCountdownTimer extends PeriodicTask {
    final AdvAfterActivity activity;
    final com.pelvadex.tv.ui.video.ijkplayer.VideoView view;
    long startTime = System.currentTimeMillis();

    IjkCountdownTimer(AdvAfterActivity activity, com.pelvadex.tv.ui.video.ijkplayer.VideoView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onTick() {
        ThreadUtils.runOnUiThread(new IjkCountdownTick(this));
    }
}
