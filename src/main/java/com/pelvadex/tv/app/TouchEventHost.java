package com.pelvadex.tv.app;

/**
 * A screen that hands its touch events to the listeners of its fragments.
 */
public interface TouchEventHost {

    void addTouchEventListener(TouchEventListener listener);

    void removeTouchEventListener(TouchEventListener listener);
}
