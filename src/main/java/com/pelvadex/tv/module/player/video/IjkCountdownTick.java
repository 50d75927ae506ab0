/*
 * Runs one countdown step on the UI thread for the ijk advert. It cancels the timer once the
 * activity is finishing; otherwise it computes the time left, updates the label, and ends the
 * advert when time runs out.
 */
package com.pelvadex.tv.module.player.video;

class IjkCountdownTick implements Runnable {
    final IjkCountdownTimer timer;

    IjkCountdownTick(IjkCountdownTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        AdvAfterActivity activity = this.timer.activity;
        if (activity.isFinishing()) {
            this.timer.cancel();
        } else {
            long left = this.timer.view != null ? (this.timer.view.getDuration() - this.timer.view.getCurrentPosition()) : this.timer.activity.countdownMillis - (System.currentTimeMillis() - this.timer.startTime);
            // This ends half a second early: 400 ms of video left becomes -100 and finishes.
            left -= 500L;
            this.timer.activity.updateLeftTime(left);
            if (left <= 0L) {
                this.timer.cancel();
                this.timer.activity.finishAdvert(true, false);
            }
        }

    }
}
