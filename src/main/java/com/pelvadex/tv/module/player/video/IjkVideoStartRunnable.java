/*
 * Sets the countdown to the video's duration, starts the ijk countdown tied to this player, then
 * starts playback.
 */
package com.pelvadex.tv.module.player.video;

class IjkVideoStartRunnable implements Runnable {
    final IjkVideoPreparedListener listener;

    IjkVideoStartRunnable(IjkVideoPreparedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.activity.countdownMillis = this.listener.view.getDuration();
        this.listener.activity.startIjkCountdown(this.listener.view);
        this.listener.view.start();
    }
}
