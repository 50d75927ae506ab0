package com.pelvadex.tv.app;

class SetProgressTask implements Runnable {
    final DownloadListenerAdapter this$2;
    final float val$progress;
    SetProgressTask(DownloadListenerAdapter this$2, float progress){
        this.this$2 = this$2;
        this.val$progress = progress;
    }

    @Override
    public void run() {
        this$2.this$1.val$progressBar.setProgress((int) (val$progress * 100));
    }
}
