/*
 * Runs on the UI thread when a download ends and puts the upgrade dialog into its final state.
 */
package com.pelvadex.tv.app;

import android.view.View;
import android.widget.Toast;

import java.io.File;

class FinishTask implements Runnable {
    final DownloadListenerAdapter listener;
    final boolean success;
    final File apkFile;

    FinishTask(DownloadListenerAdapter listener, boolean success, File apkFile) {
        this.listener = listener;
        this.success = success;
        this.apkFile = apkFile;
    }

    @Override
    public void run() {
        if (success) {
            // The application context is passed, so the install launch does not keep the dialog's
            // activity alive.
            UpgradeManager.installApkFromFile(listener.clickListener.context.getApplicationContext(), apkFile);
            DownloadClickListener clickListener = listener.clickListener;
            // A mandatory upgrade keeps the dialog open and shows the buttons again so the user
            // can retry, while an optional one simply closes it.
            if (clickListener.mandatory) {
                clickListener.progressBar.setVisibility(View.GONE);
                listener.clickListener.buttonContainer.setVisibility(View.VISIBLE);
            } else {
                clickListener.dialog.dismiss();
            }
        } else {
            // On failure a short toast appears and the buttons come back, so the upgrade button
            // can start a new download.
            Toast.makeText(listener.clickListener.context, "更新失败", Toast.LENGTH_SHORT).show();
            listener.clickListener.progressBar.setVisibility(View.GONE);
            listener.clickListener.buttonContainer.setVisibility(View.VISIBLE);
        }
    }
}
