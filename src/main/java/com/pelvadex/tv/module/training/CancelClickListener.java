package com.pelvadex.tv.module.training;

import android.view.View;

import com.talrizo.core.app.AppController;

/**
 * Cancel closes the dialog and then exits the whole app through AppController, not just this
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
        AppController.getInstance().exit();
    }
}
