/*
 * Moves the progress bar on the UI thread.
 */
package com.pelvadex.tv.app;

class SetProgressTask implements Runnable {
    final DownloadListenerAdapter listener;
    final float progress;
    SetProgressTask(DownloadListenerAdapter listener, float progress){
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public void run() {
        // The fraction is scaled to the 0 to 100 range set by ShowProgressTask and then truncated,
        // so 0.437 becomes 43.
        listener.clickListener.progressBar.setProgress((int) (progress * 100));
    }
}
