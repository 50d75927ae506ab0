package com.pelvadex.tv.module.player.video;

import app.core.base.util.ThreadUtils;

import com.talrizo.core.util.PeriodicTask;
import com.pelvadex.tv.ui.video.VideoView;

/**
 * Each tick does its work on ThreadUtils.post. It ends the ad with auto true once the remaining
 * time, less 500 ms, reaches zero.
 */
class SystemCountdownTicker extends PeriodicTask {

    final  AdvAfterFragment fragment;

    final  VideoView view;

    /**
     * Set when the ticker is created, just before it is scheduled. It is read only for image ads,
     * where view is null.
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
                // Stops silently once the fragment has no activity, without calling finishAdv.
                if (fragment.getActivity() == null) {
                    cancel();
                    return;
                }
                long t;
                if (view != null) {
                    t = view.getDuration() - view.getCurrentPosition();
                }
                else {
                    t = fragment.durationMs - (System.currentTimeMillis() - startTime);
                }
                // the countdown ends half a second early
                t -= 500;
                fragment.updateLeftTime(t);
                // With durationMs 10000 and 9600 ms elapsed, t is -100, so the ad ends. Ticks
                // already posted are absorbed by the finished flag.
                if (t <= 0) {
                    cancel();
                    fragment.finishAdv(true, false);
                }
            }
        });
    }
}
