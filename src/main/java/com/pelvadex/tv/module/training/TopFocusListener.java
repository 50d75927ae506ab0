/*
 * On any focus change of the dialog's top focus view, posts a runnable to the view's queue that
 * then makes topFocus unfocusable.
 */
package com.pelvadex.tv.module.training;

import android.view.View;

class TopFocusListener implements View.OnFocusChangeListener {
    final View topFocus;


    TopFocusListener(ErrorDialogRunnable owner, View topFocus) {
        this.topFocus = topFocus;
    }

    public void onFocusChange(View v, boolean focused) {
        v.post(new ClearFocusableRunnable(this));
    }
}
