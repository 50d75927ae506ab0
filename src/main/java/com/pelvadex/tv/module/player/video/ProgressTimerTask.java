/*
 * Countdown task for the Android view or, when view is null, the image advert; its creation time
 * anchors the clock-based count, and each tick posts a ProgressRunnable to the UI thread.
 */
package com.pelvadex.tv.module.player.video;

import app.core.base.util.ThreadUtils;

import com.talrizo.core.util.PeriodicTask;
import com.pelvadex.tv.ui.video.VideoView;

class ProgressTimerTask extends PeriodicTask {

    final AdvPreFragment owner;
    final VideoView view;
    long startTimeMs;

    ProgressTimerTask(AdvPreFragment owner, VideoView view) {
        this.owner = owner;
        this.view = view;
        startTimeMs = System.currentTimeMillis();
    }

    @Override
    public void onTick() {
        ThreadUtils.runOnUiThread(new ProgressRunnable(this));
    }
}
