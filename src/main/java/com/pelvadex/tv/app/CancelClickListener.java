package com.pelvadex.tv.app;

import android.view.View;

import com.talrizo.core.app.AppInfo;

/**
 * Cancel drops the prompt and then exits the whole app through AppInfo. The retry runnable
 * never runs.
 */
class CancelClickListener implements View.OnClickListener {

    final ErrorPromptRunnable prompt;

    CancelClickListener(ErrorPromptRunnable prompt) {
        this.prompt = prompt;
    }

    @Override
    public void onClick(View v) {
        if(prompt.owner.errorDialog != null) {
            prompt.owner.errorDialog.dismiss();
        }
        prompt.owner.errorDialog = null;
        AppInfo.getInstance().exit();
    }
}
