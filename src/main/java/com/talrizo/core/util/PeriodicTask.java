package com.talrizo.core.util;

import java.util.TimerTask;

/**
 * A task that TaskTimer runs again and again on its timer thread: each run calls onTick until
 * the task is cancelled. onTick must post any view work to the main thread itself.
 */
public abstract class PeriodicTask extends TimerTask {

    @Override
    public void run() {
        onTick();
    }

    public void onTick() {
    }
}
