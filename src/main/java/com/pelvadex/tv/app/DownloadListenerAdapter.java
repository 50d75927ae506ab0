/*
 * Bridges UpgradeManager callbacks, which arrive on the download thread, to the dialog's views by
 * posting each one to the UI thread as a small Runnable.
 */
package com.pelvadex.tv.app;

import app.core.base.util.ThreadUtils;

import java.io.File;

class DownloadListenerAdapter implements UpgradeManager.UpgradeListener {
    final DownloadClickListener clickListener;
    DownloadListenerAdapter(DownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onProgress(float progress) {
        ThreadUtils.runOnUiThread(new SetProgressTask(this, progress));
    }

    @Override
    public void onStart() {
        ThreadUtils.runOnUiThread(new ShowProgressTask(this));
    }

    @Override
    public void onFinished(boolean success, boolean cancelled, final File apkFile) {
        // A cancelled download leaves the dialog untouched; the cancel path decides whether to
        // dismiss it.
        if (cancelled) return;
        ThreadUtils.runOnUiThread(new FinishTask(this, success, apkFile));
    }
}
