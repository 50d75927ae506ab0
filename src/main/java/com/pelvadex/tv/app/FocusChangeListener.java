/*
 * On any focus change of topFocus, gaining or losing, posts ClearFocusRunnable so the view stops
 * being focusable once this event is done.
 */
package com.pelvadex.tv.app;

import android.view.View;

class FocusChangeListener implements View.OnFocusChangeListener {

    final View topFocus;

    FocusChangeListener(ErrorPromptRunnable prompt, View topFocus) {
        this.topFocus = topFocus;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        v.post(new ClearFocusRunnable(this));
    }
}
