package com.pelvadex.tv.app;

import android.view.View;
import android.widget.Toast;

import java.io.File;

class FinishTask implements Runnable {
    final DownloadListenerAdapter this$2;
    final boolean val$success;
    final File val$apkFile;

    FinishTask(DownloadListenerAdapter this$2, boolean success, File apkFile) {
        this.this$2 = this$2;
        this.val$success = success;
        this.val$apkFile = apkFile;
    }

    @Override
    public void run() {
        if (val$success) {
            UpgradeManager.installApkFromFile(this$2.this$1.val$context.getApplicationContext(), val$apkFile);
            DownloadClickListener clickListener = this$2.this$1;
            if (clickListener.val$mandatory) {
                clickListener.val$progressBar.setVisibility(View.GONE);
                this$2.this$1.val$buttonContainer.setVisibility(View.VISIBLE);
            } else {
                clickListener.val$dialog.dismiss();
            }
        } else {
            Toast.makeText(this$2.this$1.val$context, "更新失败", Toast.LENGTH_SHORT).show();
            this$2.this$1.val$progressBar.setVisibility(View.GONE);
            this$2.this$1.val$buttonContainer.setVisibility(View.VISIBLE);
        }
    }
}
