package com.talrizo.core.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The app's one timer thread for periodic tasks.
 */
public class TaskTimer {

    private static Timer timer;

    /** Starts the timer thread; schedule starts it too when needed. */
    public static synchronized void init() {
        if (timer == null) {
            timer = new Timer("TaskTimer", true);
        }
    }

    /** Runs the task after delay ms and then every period ms until it is cancelled. */
    public static void schedule(TimerTask task, long delay, long period) {
        init();
        timer.schedule(task, delay, period);
    }
}
