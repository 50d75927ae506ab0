/*
 * When a download starts, hides the dialog's buttons and shows a progress bar whose maximum of 100
 * matches the percentages SetProgressTask sets.
 */
package com.pelvadex.tv.app;

import android.view.View;

class ShowProgressTask implements Runnable {
    final DownloadListenerAdapter listener;
    ShowProgressTask(DownloadListenerAdapter listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.clickListener.progressBar.setVisibility(View.VISIBLE);
        listener.clickListener.progressBar.setMax(100);
        listener.clickListener.buttonContainer.setVisibility(View.GONE);
    }
}
