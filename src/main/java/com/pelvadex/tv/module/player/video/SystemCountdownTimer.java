/*
 * Periodic task holding the activity, an optional system player and its creation time, which image
 * countdowns use as their start. Each tick's work is posted to the UI thread.
 */
package com.pelvadex.tv.module.player.video;

import app.core.base.util.ThreadUtils;

import com.talrizo.core.util.PeriodicTask;
import com.pelvadex.tv.ui.video.VideoView;

class SystemCountdownTimer extends PeriodicTask {
    final AdvAfterActivity activity;
    final VideoView view;
    long startTime = System.currentTimeMillis();

    SystemCountdownTimer(AdvAfterActivity activity, VideoView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onTick() {
        ThreadUtils.runOnUiThread(new SystemCountdownTick(this));
    }
}
