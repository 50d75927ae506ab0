/*
 * The confirm button dismisses the error dialog, clears the host's reference to it, and then runs
 * the retry action that was handed to ErrorDialogRunnable.
 */
package com.pelvadex.tv.module.training;

import android.view.View;

class ConfirmRetryClickListener implements View.OnClickListener {
    final ErrorDialogRunnable owner;


    ConfirmRetryClickListener(ErrorDialogRunnable owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        this.owner.host.errorDialog.dismiss();
        this.owner.host.errorDialog = null;
        this.owner.action.run();
    }
}
