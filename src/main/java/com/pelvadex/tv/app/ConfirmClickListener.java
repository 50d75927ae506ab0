/*
 * Confirm handler for the error prompt. It closes and clears the owner's dialog before running
 * retry, so retry can open a fresh prompt.
 */
package com.pelvadex.tv.app;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

    final ErrorPromptRunnable prompt;

    ConfirmClickListener(ErrorPromptRunnable prompt) {
        this.prompt = prompt;
    }

    @Override
    public void onClick(View v) {
        if(prompt.owner.errorDialog != null) {
            prompt.owner.errorDialog.dismiss();
        }

        prompt.owner.errorDialog = null;

        prompt.retry.run();
    }
}
