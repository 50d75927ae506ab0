package com.talrizo.core.app;

/**
 * An event that asks a screen to reload its views. BaseActivity and BaseFragment are typed with
 * the event they take in reloadUi; a refresh request passes none (null).
 */
public interface UiEvent {
}
