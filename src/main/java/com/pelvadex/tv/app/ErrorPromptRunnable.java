/*
 * Builds and shows the full-screen error prompt for a BaseGridFragmentTV, replacing any dialog
 * already open. It wires the cancel, confirm and focus listeners, each of which reaches back
 * through this runnable to the owner and the retry action.
 */
package com.pelvadex.tv.app;

import android.app.Dialog;
import android.view.View;

import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

class ErrorPromptRunnable implements Runnable {

    final BaseGridFragmentTV owner;
    final Runnable retry;

    ErrorPromptRunnable(BaseGridFragmentTV owner, Runnable retry) {
        this.owner = owner;
        this.retry = retry;
    }


    @Override
    public void run() {
        try {
            // An existing prompt is dismissed first, so at most one is tracked in errorDialog.
            if (owner.errorDialog != null) {
                owner.errorDialog.dismiss();
                owner.errorDialog = null;
            }

            owner.errorDialog = new Dialog(owner.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
            owner.errorDialog.setContentView(LayoutIds.init_error_prompt);
            // Back and outside touches can't dismiss the prompt; the user must press cancel, which
            // exits the app, or confirm, which retries.
            owner.errorDialog.setCancelable(false);
            owner.errorDialog.setCanceledOnTouchOutside(false);

            owner.errorDialog.setOnCancelListener(new CancelListener(this));

            final View topFocus = owner.errorDialog.findViewById(ViewIds.topFocus);

            topFocus.setOnFocusChangeListener(new FocusChangeListener(this, topFocus));

            owner.errorDialog.findViewById(ViewIds.cancel).setOnClickListener(new CancelClickListener(this));
            owner.errorDialog.findViewById(ViewIds.confirm).setOnClickListener(new ConfirmClickListener(this));

            // Any exception is swallowed and no prompt appears. errorDialog may already hold the
            // partly built dialog.
            owner.errorDialog.show();
        } catch (Exception ex) {
        }
    }
}
