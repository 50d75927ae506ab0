package com.pelvadex.tv.module.training;

import android.view.View;

import com.talrizo.core.app.AppInfo;

/**
 * Cancel closes the dialog and then exits the whole app through AppInfo, not just this
 * screen.
 */
class CancelClickListener implements View.OnClickListener {
    final ErrorDialogRunnable owner;

    CancelClickListener(ErrorDialogRunnable owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        this.owner.host.errorDialog.dismiss();
        this.owner.host.errorDialog = null;
        AppInfo.getInstance().exit();
    }
}
