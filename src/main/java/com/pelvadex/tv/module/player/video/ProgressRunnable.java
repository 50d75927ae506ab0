/*
 * Countdown tick on the UI thread: it stops once the fragment is detached, else takes the time
 * left from the Android view, or for images from durationMs minus elapsed time, less 500 ms. For
 * example 10000 - 9600 - 500 = -100 shows 0 and ends the advert as played.
 */
package com.pelvadex.tv.module.player.video;

class ProgressRunnable implements Runnable {
    final ProgressTimerTask task;
    ProgressRunnable(ProgressTimerTask task) {
        this.task = task;
    }
    @Override
    public void run() {
        if (task.owner.getActivity() == null) {
            task.cancel();
            return;
        }
        long leftTime = task.view != null
                ? (task.view.getDuration() - task.view.getCurrentPosition())
                : (task.owner.durationMs - (System.currentTimeMillis() - task.startTimeMs));
        leftTime -= 500;
        task.owner.updateLeftTime(leftTime);
        if (leftTime <= 0) {
            task.cancel();
            task.owner.finishAdv(true, false);
        }
    }
}
