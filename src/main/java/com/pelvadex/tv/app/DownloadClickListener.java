package com.pelvadex.tv.app;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

class DownloadClickListener implements View.OnClickListener {
    final UpgradeManager upgradeManager;
    final String url;
    final ProgressBar progressBar;
    final View buttonContainer;
    final Context context;
    final boolean mandatory;
    final Dialog dialog;
    // UpgradeManager holds its listeners weakly: this click listener, kept by the dialog's button,
    // holds the one it adds for as long as the dialog lasts.
    final DownloadListenerAdapter listener = new DownloadListenerAdapter(this);

    DownloadClickListener(UpgradeManager upgradeManager, String url, ProgressBar progressBar, View buttonContainer, Context context, boolean mandatory, Dialog dialog){
        this.upgradeManager = upgradeManager;
        this.url = url;
        this.progressBar = progressBar;
        this.buttonContainer = buttonContainer;
        this.context = context;
        this.mandatory = mandatory;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        upgradeManager.setPendingUrl(this.url);
        upgradeManager.addListener(listener);
        upgradeManager.resumeDownload();
    }
}
