/*
 * Once the IJK player is prepared, copies its duration into the fragment, starts the IJK countdown
 * tied to that view, then starts playback.
 */
package com.pelvadex.tv.module.player.video;

class IjkPreparedRunnable implements Runnable {
    final IjkPreparedListener listener;
    IjkPreparedRunnable(IjkPreparedListener listener) {
        this.listener = listener;
    }
    @Override
    public void run() {
        listener.owner.durationMs = listener.view.getDuration();
        listener.owner.startIjkCountdown(listener.view);
        listener.view.start();
    }
}
