package com.pelvadex.tv.app;

import android.view.MotionEvent;

/**
 * Sees every touch event of its host screen; true when it used the event.
 */
public interface TouchEventListener {

    boolean handleTouchEvent(MotionEvent ev);
}
