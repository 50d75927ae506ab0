/*
 * Sets the countdown to the video's duration, starts the system countdown tied to this player,
 * then starts playback.
 */
package com.pelvadex.tv.module.player.video;

class SystemVideoStartRunnable implements Runnable {
    final SystemVideoPreparedListener listener;

    SystemVideoStartRunnable(SystemVideoPreparedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.activity.countdownMillis = this.listener.view.getDuration();
        this.listener.activity.startSystemCountdown(this.listener.view);
        this.listener.view.start();
    }
}
