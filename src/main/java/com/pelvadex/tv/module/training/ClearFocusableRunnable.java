/*
 * Makes the top focus view unfocusable in both key and touch modes; TopFocusListener posts it
 * after a focus change.
 */
package com.pelvadex.tv.module.training;

class ClearFocusableRunnable implements Runnable {
    final TopFocusListener owner;


    ClearFocusableRunnable(TopFocusListener owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.topFocus.setFocusable(false);
        this.owner.topFocus.setFocusableInTouchMode(false);
    }
}
