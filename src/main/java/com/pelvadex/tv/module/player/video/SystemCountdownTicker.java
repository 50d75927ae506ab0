/*
 * Counts down the system-player ad, and the image ad when view is null. Each 100 ms tick posts
 * work that computes the remaining ms: with a view it is duration minus position, without one it
 * is fragment.durationMs minus the time since construction. Each tick shows the result and, at
 * zero or below, cancels itself and finishes the ad with auto set to true. A detached fragment
 * stops it silently.
 */
package com.pelvadex.tv.module.player.video;

import app.core.base.util.ThreadUtils;

import com.talrizo.core.util.PeriodicTask;
import com.pelvadex.tv.ui.video.VideoView;

class SystemCountdownTicker extends PeriodicTask {

    final  AdvAfterFragment fragment;

    final  VideoView view;

    /**
     * Set when the ticker is built, which happens when startSystemCountdown runs after the image
     * loads.
     */
    long startTime = System.currentTimeMillis();

    SystemCountdownTicker(AdvAfterFragment fragment, VideoView view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onTick() {

        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.getActivity() == null) {
                    cancel();
                    return;
                }
                long leftTime;
                if (view != null) {
                    leftTime = view.getDuration() - view.getCurrentPosition();
                }
                else {
                    leftTime = fragment.durationMs - (System.currentTimeMillis() - startTime);
                }
                // the countdown ends half a second early
                leftTime -= 500;
                fragment.updateLeftTime(leftTime);
                // With durationMs 10000 and 9600 ms elapsed, leftTime is -100, so the ad ends.
                // Ticks already posted are absorbed by the finished flag.
                if (leftTime <= 0) {
                    cancel();
                    fragment.finishAdv(true, false);
                }
            }
        });
    }
}
