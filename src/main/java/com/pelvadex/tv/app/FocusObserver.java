package com.pelvadex.tv.app;

/**
 * Something that follows a FocusController's focus highlight.
 */
public interface FocusObserver {
}
