package com.pelvadex.tv.app;

import android.view.View;

/**
 * A screen that draws the TV focus highlight over the focused view; its fragments ask it to.
 */
public interface FocusController {

    void addFocusObserver(FocusObserver observer);

    void removeFocusObserver(FocusObserver observer);

    void startViewFocus(View v);

    void startViewFocusNoShadow(View v);

    void resetViewFocus();
}
