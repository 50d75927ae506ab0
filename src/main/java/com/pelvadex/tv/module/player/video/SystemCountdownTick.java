/*
 * Runs one countdown step on the UI thread for the system player or an image advert. It updates
 * the seconds label and, once time runs out, cancels the timer and ends the advert.
 */
package com.pelvadex.tv.module.player.video;

class SystemCountdownTick implements Runnable {
    final SystemCountdownTimer timer;

    SystemCountdownTick(SystemCountdownTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        AdvAfterActivity activity = this.timer.activity;
        if (activity.isFinishing()) {
            this.timer.cancel();
        } else {
            // With no view, as for an image, time left is countdownMillis minus the time since the
            // timer was built. For example, 10000 - 9600 = 400, and 500 less gives -100, which
            // ends it.
            long left = this.timer.view != null ? (this.timer.view.getDuration() - this.timer.view.getCurrentPosition()) : this.timer.activity.countdownMillis - (System.currentTimeMillis() - this.timer.startTime);
            left -= 500L;
            this.timer.activity.updateLeftTime(left);
            if (left <= 0L) {
                this.timer.cancel();
                this.timer.activity.finishAdvert(true, false);
            }
        }

    }
}
