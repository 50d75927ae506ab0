package com.dangbei.euthenia.manager;

/**
 * Stand-in for the Dangbei ad SDK's display listener (com.dangbei.euthenia), which no registry
 * serves.
 */
public interface OnAdDisplayListener {
    void onTriggered();

    void onTerminated();

    void onFailed(Throwable th);

    void onFetch();

    void onDisplaying();

    void onFinished();

    void onClosed();

    void onSkipped();
}
