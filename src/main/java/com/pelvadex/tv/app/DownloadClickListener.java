package com.pelvadex.tv.app;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

class DownloadClickListener implements View.OnClickListener {
    final UpgradeManager this$0;
    final String val$url;
    final ProgressBar val$progressBar;
    final View val$buttonContainer;
    final Context val$context;
    final boolean val$mandatory;
    final Dialog val$dialog;
    // UpgradeManager holds its listeners weakly: this click listener, kept by the dialog's button,
    // holds the one it adds for as long as the dialog lasts.
    final DownloadListenerAdapter listener = new DownloadListenerAdapter(this);

    DownloadClickListener(UpgradeManager this$0, String url, ProgressBar progressBar, View buttonContainer, Context context, boolean mandatory, Dialog dialog){
        this.this$0 = this$0;
        this.val$url = url;
        this.val$progressBar = progressBar;
        this.val$buttonContainer = buttonContainer;
        this.val$context = context;
        this.val$mandatory = mandatory;
        this.val$dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this$0.setPendingUrl(this.val$url);
        this$0.addListener(listener);
        this$0.resumeDownload();
    }
}
