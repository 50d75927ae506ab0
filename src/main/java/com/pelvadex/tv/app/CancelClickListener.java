package com.pelvadex.tv.app;

import android.view.View;

import com.talrizo.core.app.AppManager;

/**
 * Cancel drops the prompt and then exits the whole app through AppManager. The retry runnable
 * never runs.
 */
class CancelClickListener implements View.OnClickListener {

    final ErrorPromptRunnable prompt;

    CancelClickListener(ErrorPromptRunnable p) {
        this.prompt = p;
    }

    @Override
    public void onClick(View v) {
        if(prompt.owner.errorDialog != null) {
            prompt.owner.errorDialog.dismiss();
        }
        prompt.owner.errorDialog = null;
        AppManager.getInstance().exit();
    }
}
