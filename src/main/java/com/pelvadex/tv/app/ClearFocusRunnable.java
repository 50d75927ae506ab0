/*
 * Makes the prompt's topFocus view unfocusable in both modes, so focus moves off it.
 * FocusChangeListener posts it.
 */
package com.pelvadex.tv.app;

class ClearFocusRunnable implements Runnable {

    final FocusChangeListener listener;

    ClearFocusRunnable(FocusChangeListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.topFocus.setFocusable(false);
        listener.topFocus.setFocusableInTouchMode(false);
    }
}
