/*
 * Builds and shows the error prompt on the host activity, keeping it in the host's errorDialog
 * field. Each listener created here gets this object, and through it reaches that shared field and
 * the retry action. Any dialog already tracked is dismissed first, so only one prompt is
 * referenced at a time. Any exception raised during setup is caught and dropped, and no prompt is
 * shown.
 */
package com.pelvadex.tv.module.training;

import android.app.Dialog;
import android.view.View;

import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

class ErrorDialogRunnable implements Runnable{
    final Runnable action;
    final YogaAllTrainingActivity host;


    ErrorDialogRunnable(YogaAllTrainingActivity host, Runnable retryAction) {
        this.host = host;
        this.action = retryAction;
    }

    public void run() {
        try {
            // The old dialog is dismissed and dropped before the new one is assigned, so prompts
            // replace each other instead of stacking.
            if (this.host.errorDialog != null) {
                this.host.errorDialog.dismiss();
                this.host.errorDialog = null;
            }
            this.host.errorDialog = new Dialog(this.host, android.R.style.Theme_Translucent_NoTitleBar);
            this.host.errorDialog.setContentView(LayoutIds.init_error_prompt);
            // Back and touches outside the dialog cannot close it, so the user has to choose
            // cancel or confirm.
            this.host.errorDialog.setCancelable(false);
            this.host.errorDialog.setCanceledOnTouchOutside(false);
            this.host.errorDialog.setOnCancelListener(new CancelDismissListener(this));
            final View topFocus = this.host.errorDialog.findViewById(ViewIds.topFocus);
            // Once topFocus first gains or loses focus, it stops being focusable.
            topFocus.setOnFocusChangeListener(new TopFocusListener(this, topFocus));
            this.host.errorDialog.findViewById(ViewIds.cancel).setOnClickListener(new CancelClickListener(this));
            this.host.errorDialog.findViewById(ViewIds.confirm).setOnClickListener(new ConfirmRetryClickListener(this));
            this.host.errorDialog.show();
        } catch (Exception ex) {
        }
    }
}
