package com.pelvadex.tv.app;

import android.view.MotionEvent;

import com.talrizo.core.app.UiEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the main screen: it hands every touch event to its fragments' listeners (the grids
 * read gestures from them) and lets its fragments release the focus highlight.
 */
public abstract class BaseMainActivityTV<T extends UiEvent> extends BaseActivityTV<T> implements TouchEventHost {

    private final List<TouchEventListener> touchListeners = new CopyOnWriteArrayList<TouchEventListener>();

    @Override
    public void addTouchEventListener(TouchEventListener listener) {
        touchListeners.add(listener);
    }

    @Override
    public void removeTouchEventListener(TouchEventListener listener) {
        touchListeners.remove(listener);
    }

    /** The listeners only watch: the event still goes to the views. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (TouchEventListener listener : touchListeners) {
            listener.handleTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /** A fragment gave up the focus: the highlight leaves the item it framed. */
    public void refreshContent() {
        resetViewFocus();
    }
}
