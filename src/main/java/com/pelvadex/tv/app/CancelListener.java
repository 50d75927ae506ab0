/*
 * Cancel handler for the error prompt: dismisses the owner's dialog and clears its reference,
 * without running retry or exiting.
 */
package com.pelvadex.tv.app;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {

    final ErrorPromptRunnable prompt;

    CancelListener(ErrorPromptRunnable prompt) {
        this.prompt = prompt;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (prompt.owner.errorDialog != null) {
            prompt.owner.errorDialog.dismiss();
        }

        prompt.owner.errorDialog = null;
    }
}
