package com.pelvadex.tv.app;

import android.view.View;

class ShowProgressTask implements Runnable {
    final DownloadListenerAdapter this$2;
    ShowProgressTask(DownloadListenerAdapter this$2) {
        this.this$2 = this$2;
    }

    @Override
    public void run() {
        this$2.this$1.val$progressBar.setVisibility(View.VISIBLE);
        this$2.this$1.val$progressBar.setMax(100);
        this$2.this$1.val$buttonContainer.setVisibility(View.GONE);
    }
}
