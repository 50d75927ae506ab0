/*
 * Periodic task for the IJK countdown: it records its creation time for the clock-based count, and
 * each tick posts an IjkProgressRunnable to the UI thread, where the player and views are read.
 */
package com.pelvadex.tv.module.player.video;

import app.core.base.util.ThreadUtils;

import com.talrizo.core.util.PeriodicTask;
import com.pelvadex.tv.ui.video.ijkplayer.VideoView;

class IjkProgressTimerTask extends PeriodicTask {

    final AdvPreFragment owner;
    final VideoView view;
    long startTimeMs;

    IjkProgressTimerTask(AdvPreFragment owner, VideoView view) {
        this.owner = owner;
        this.view = view;
        startTimeMs = System.currentTimeMillis();
    }

    @Override
    public void onTick() {
        ThreadUtils.runOnUiThread(new IjkProgressRunnable(this));
    }
}
