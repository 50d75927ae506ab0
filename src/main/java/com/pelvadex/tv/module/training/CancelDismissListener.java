/*
 * Clears the host activity's error dialog reference when that dialog is cancelled, so the next
 * error prompt starts without a stale dialog.
 */
package com.pelvadex.tv.module.training;

import android.content.DialogInterface;

class CancelDismissListener implements DialogInterface.OnCancelListener {
    final ErrorDialogRunnable owner;


    CancelDismissListener(ErrorDialogRunnable owner) {
        this.owner = owner;
    }

    public void onCancel(DialogInterface dlg) {
        this.owner.host.errorDialog = null;
    }
}
