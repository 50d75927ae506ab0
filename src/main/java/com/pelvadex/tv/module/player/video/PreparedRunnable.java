/*
 * Android counterpart of the IJK prepared step: stores the player duration, starts the countdown
 * tied to the view, then starts playback.
 */
package com.pelvadex.tv.module.player.video;

class PreparedRunnable implements Runnable {
    final VideoPreparedListener listener;
    PreparedRunnable(VideoPreparedListener listener) {
        this.listener = listener;
    }
    @Override
    public void run() {
        listener.owner.durationMs = listener.view.getDuration();
        listener.owner.startAndroidCountdown(listener.view);
        listener.view.start();
    }
}
