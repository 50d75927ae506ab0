/*
 * Keeps a process-wide clock in mCurrentTime. A handler on a dedicated "timer" thread advances
 * that clock by TIMER_DELAYER on each tick instead of re-reading the device clock. Each tick then
 * passes the formatted time to the OnStrikeHourListener list and runs due TimeUp callbacks from
 * mDelayRunnableMap, all on that thread. startTimer() seeds the clock from TimeFetcher, or from
 * device time on failure, and starts a 30-minute server check chain; after a successful fetch, a
 * one-minute chain overwrites the clock with TimeFetcher.getServerTime(). getCurrentTimer() can
 * also start ticking by itself from device time, and stopAllTimer() tears the thread down until
 * startTimer() runs again.
 */
package com.letv.core.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.letv.core.timer.TimeFetcher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 1.记录服务器当前时间 2.开始计时，每隔TIMER_DELAYER毫秒走一次，更新内部保存的当前时间，然后回调strikingHour显示当前时间
 * 3.倒计时回调，每次计时检查到期的TimeUp并回调doTimeUp
 */
public class TimerUtils {
    /**
     * Message codes for the single TimeHandler: TIMING carries its tick length in msg.obj as a
     * Long, while the other two are sent empty and repost themselves when handled.
     */
    protected static final int TIMING = android.R.attr.action;
    protected static final int CHECK_SERVER_TIME = android.R.attr.data;
    public static final int MSG_SYNCHRONIZ_TIME = 1;
    public static final int DELAY_SYNCHRONIZ_TIME = 60000;

    /** 每个半个小时，进行一次时间同步 */
    public static final long CHECK_TIME_PERIOD = 1800000L;

    /**
     * 回调接口
     */
    public interface OnStrikeHourListener {
        /**
         * 正点回调
         * 
         * @param timer
         *            //该时刻的时间, 如09:00:00
         */
        void strikingHour(String timer);

        /** 结束正点回调 */
        void finishStrikeHour();
    }

    /**
     * One pending callback: a one-shot task fires on the first tick where the clock has reached
     * invokeTime, and a refresh task fires on every tick.
     */
    private class CountDownTask implements Runnable {
        /** 开始计时的时间 */
        private long startTime;
        /** 下次触发的时间 */
        private long invokeTime;
        /** TimeUp接口实现类 */
        private TimeUp timeUp;
        /** 是否每次计时都回调，且不会被移除 */
        private boolean mCanRefresh;

        /**
         * Reading getCurrentTimer here can seed the clock and start ticking if nothing has done so
         * yet.
         */
        public CountDownTask(long time, TimeUp timeup) {
            startTime = TimerUtils.getCurrentTimer();
            invokeTime = time;
            timeUp = timeup;
        }

        @Override
        public void run() {
            timeUp.doTimeUp();
        }

        public boolean getCanRefresh() {
            return mCanRefresh;
        }

        public void setCanRefresh(boolean canRefresh) {
            mCanRefresh = canRefresh;
        }

        public long getInvokeTime() {
            return invokeTime;
        }
    }

    /**
     * Runs on handlerThread's looper, so every listener and TimeUp callback below executes on that
     * thread, one message at a time.
     */
    private class TimeHandler extends Handler {

        public TimeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // The next tick is queued before the callbacks run, so their running time does not
            // stretch the period, and removeMessages keeps a single tick pending; with two pending
            // at a 1000 ms delay, the clock would gain 2000 ms per real second.
            case TIMING: {
                long delay = (Long) msg.obj;

                mCurrentTime += delay;

                Message m = obtainMessage(TIMING);
                m.obj = delay;
                removeMessages(TIMING);
                sendMessageDelayed(m, delay);
                // isStrikeHour returns true, so each tick reaches strikingHour and never
                // finishStrikeHour.
                if (TimerUtils.isStrikeHour()) {
                    strikingHour();
                }
                else {
                    finishStrikeHour();
                }
                invokeCountDown();
                break;
            }
            // Handled here and rescheduled inside checkServerTime, forming a repeating 30-minute
            // chain.
            case CHECK_SERVER_TIME:
                checkServerTime();
                break;

            // Overwrites the tick-advanced clock with the fetched server time, absorbing drift,
            // and queues the next sync one minute later.
            case MSG_SYNCHRONIZ_TIME:
                mCurrentTime = TimeFetcher.getServerTime();
                sendSynchronizTimeMsg();
                break;
            }

        }

    }

    /** 同步时间延时 */
    private void sendSynchronizTimeMsg() {
        // Removing first keeps a single pending sync, so repeated fetch successes do not stack
        // chains.
        mHandler.removeMessages(MSG_SYNCHRONIZ_TIME);
        mHandler.sendEmptyMessageDelayed(MSG_SYNCHRONIZ_TIME, DELAY_SYNCHRONIZ_TIME);
    }

    /**
     * 倒计时到时回调，在计时线程中执行
     **/
    public interface TimeUp {
        void doTimeUp();
    }

    /**
     * 间隔多少毫秒走一次时间
     */
    public static final long TIMER_DELAYER = 1000;
    /** 当前时间 */
    private static volatile long mCurrentTime;
    /** TimerUtils实例 */
    private static final TimerUtils timerUtils = new TimerUtils();
    /** 定时器 */
    private static TimeHandler mHandler;
    /** 正点回调监听 */
    private static final List<OnStrikeHourListener> mStrikeHourListeners = new ArrayList<OnStrikeHourListener>();
    /** 下次延时回调事件 */
    private static final Map<TimeUp, CountDownTask> mDelayRunnableMap = new HashMap<TimeUp, CountDownTask>();

    /** 正点回调和倒计时回调线程 */
    private static HandlerThread handlerThread;

    /** 需要去除的倒计时 */
    private static final List<TimeUp> removeList = new ArrayList<TimeUp>();
    /** 日历变量 */
    private final static Calendar mCalendar = Calendar.getInstance();
    /** 正点回调监听锁 */
    private static Object lockObj = new Object();
    /** 倒计时回调监听锁 */
    private static Object timeUpLockObj = new Object();

    /**
     * Runs once, when the static timerUtils field is initialized at class load, so the "timer"
     * thread starts as soon as TimerUtils is first used.
     */
    private TimerUtils() {
        if (mHandler == null) {
            synchronized (TimerUtils.class) {
                if (mHandler == null) {
                    if (handlerThread == null) {
                        handlerThread = new HandlerThread("timer");
                        handlerThread.start();
                    }
                    mHandler = new TimeHandler(handlerThread.getLooper());
                }
            }
        }
    }

    /**
     * 正点回调事件监听
     * 
     * @param listener
     */
    public static void addStrikeHourListener(OnStrikeHourListener listener) {
        // Null listeners are ignored; a new listener starts receiving strikingHour on the next
        // tick.
        if (listener != null) {
            synchronized (lockObj) {
                mStrikeHourListeners.add(listener);
            }
            isStrikeHour();
        }
    }

    /** 每次检测半个小时服务器时间变化 */
    private void checkServerTime() {
        // Asks TimeFetcher to refresh, then reposts itself so the check repeats every
        // CHECK_TIME_PERIOD.
        TimeFetcher.requestServerTime();
        mHandler.sendEmptyMessageDelayed(CHECK_SERVER_TIME, CHECK_TIME_PERIOD);
    }

    /**
     * 通知结束正点回调
     */
    private static void finishStrikeHour() {
        // Iterates the live list under lockObj, so listeners added or removed from other threads
        // wait until the loop ends.
        synchronized (lockObj) {
            Iterator<OnStrikeHourListener> iterator = mStrikeHourListeners.iterator();
            while (iterator.hasNext()) {
                OnStrikeHourListener listener = iterator.next();
                listener.finishStrikeHour();
            }
        }

    }

    /**
     * 获取当前时间
     * 
     * @return
     */
    public static long getCurrentTimer() {
        // Double-checked start: the first caller to see 0 seeds the clock from device time and
        // schedules the first tick. For example, with no startTimer() yet, it returns the Date
        // time and a tick 1000 ms later begins advancing it.
        if (mCurrentTime == 0) {
            synchronized (TimerUtils.class) {
                if (mCurrentTime == 0) {
                    mCurrentTime = new Date().getTime();
                    startTimer(mCurrentTime, TIMER_DELAYER);
                }
            }
        }
        return mCurrentTime;
    }

    /**
     * 获取单例
     * 
     * @return
     */
    public static TimerUtils getInstance() {
        return timerUtils;
    }

    /**
     * 执行倒计时任务
     */
    private void invokeCountDown() {
        synchronized (timeUpLockObj) {
            // Iterates a copy of the entries so callbacks that add or remove countdowns do not
            // disturb the loop. The identity check skips entries that an earlier callback in this
            // pass replaced or removed.
            for (Map.Entry<TimeUp, CountDownTask> entry : new ArrayList<Map.Entry<TimeUp, CountDownTask>>(
                    mDelayRunnableMap.entrySet())) {
                CountDownTask task = entry.getValue();
                if (mDelayRunnableMap.get(entry.getKey()) != task) {
                    continue;
                }
                // Refresh tasks run every tick and are never queued for removal.
                if (task.getCanRefresh()) {
                    task.run();
                }
                else {
                    // Example: startCountDown(3000, t) with the clock at T gives invokeTime
                    // T+3000; with no resync meanwhile, it fires on the third tick and is then
                    // dropped.
                    if (task.getInvokeTime() <= TimerUtils.getCurrentTimer()) {
                        task.run();
                        removeList.add(entry.getKey());
                    }
                }
            }

            // Due one-shot tasks are removed by key only after the whole pass has run, and
            // removeList is emptied so the next pass starts clean.
            for (int i = 0; i < removeList.size(); i++) {
                mDelayRunnableMap.remove(removeList.get(i));
            }
            removeList.clear();
        }
    }

    /**
     * 当前始终视为正点，每次计时都回调
     * 
     * @return
     */
    private static boolean isStrikeHour() {
        return true;
    }

    /**
     * 移除所有倒计时回调事件
     */
    public static void removeAllTimeUp() {
        // Drops every pending countdown, refresh tasks included, while the tick itself continues.
        synchronized (timeUpLockObj) {
            if (mDelayRunnableMap != null) {
                mDelayRunnableMap.clear();
            }
        }
    }

    /**
     * 移除正点回调事件
     * 
     * @param listener
     */
    public static void removeStrikeHourListener(OnStrikeHourListener listener) {
        synchronized (lockObj) {
            if (listener != null) {
                mStrikeHourListeners.remove(listener);
            }
        }
    }

    /**
     * 移除当前倒计时回调
     * 
     * @param timeUp
     */
    public static void stopCountDown(TimeUp timeUp) {
        // Once the map entry is gone, invokeCountDown no longer sees the task on later ticks.
        if (mHandler != null && mDelayRunnableMap.get(timeUp) != null) {
            mHandler.removeCallbacks(mDelayRunnableMap.get(timeUp));
            synchronized (timeUpLockObj) {
                mDelayRunnableMap.remove(timeUp);
            }
        }
    }

    /**
     * 启动计时器
     * 
     * @param time
     * @param delay
     */
    private static void startTimer(long time, long delay) {
        // Replaces the clock value and any pending tick, so the first tick fires delay ms from now
        // and then advances the clock by delay.
        ensureHandler();
        mCurrentTime = time;
        Message m = mHandler.obtainMessage(TIMING);
        m.obj = delay;
        mHandler.removeMessages(TIMING);
        mHandler.sendMessageDelayed(m, delay);
    }

    private static void ensureHandler() {
        // mHandler is null here only after stopAllTimer, since the constructor builds the first
        // thread and handler at class load.
        synchronized (TimerUtils.class) {
            if (mHandler == null) {
                handlerThread = new HandlerThread("timer");
                handlerThread.start();
                mHandler = timerUtils.new TimeHandler(handlerThread.getLooper());
            }
        }
    }

    /**
     * 销毁倒计时器
     */
    public static void stopAllTimer() {
        if (mHandler != null) {
            // Clears pending ticks, syncs and server checks, then quits and waits for the thread
            // to end so a later startTimer builds a fresh one.
            mHandler.removeCallbacksAndMessages(null);
        }
        try {
            if (null != handlerThread) {
                // the looper thread only ends after quitting
                handlerThread.quit();
                handlerThread.join();
            }
        }
        catch (InterruptedException e) {
            e.printStackTrace();

        }
        // mCurrentTime is left as is, so getCurrentTimer keeps returning the last value without
        // restarting ticks until startTimer() is called.
        handlerThread = null;
        mHandler = null;
    }

    /**
     * 停止当前计时
     */
    public static void stopCurrentTimer() {
        // Only the tick is dropped: the clock stops advancing, but pending sync and server-check
        // messages still run, and the one-minute sync still rewrites mCurrentTime.
        if (mHandler != null) {
            mHandler.removeMessages(TIMING);
        }
    }

    /**
     * 正点回调
     */
    private static void strikingHour() {
        synchronized (lockObj) {
            // Listeners are walked over a copy, so one that removes itself while being notified
            // does not break the loop. Each call formats the same mCurrentTime as HH:mm:ss in the
            // default time zone, for example 09:00:00.
            Iterator<OnStrikeHourListener> iterator = new ArrayList<OnStrikeHourListener>(mStrikeHourListeners)
                    .iterator();
            while (iterator.hasNext()) {
                OnStrikeHourListener listener = iterator.next();
                listener.strikingHour(new SimpleDateFormat("HH:mm:ss").format(mCurrentTime));
            }

        }
    }

    /**
     * 多少delay时间后触发
     * 
     * @param delay
     * @param timeup
     */
    public void startCountDown(final int delay, TimeUp timeup) {
        // delay is in ms relative to the shared clock, and registering again with the same TimeUp
        // replaces its earlier task.
        CountDownTask task = new CountDownTask(TimerUtils.getCurrentTimer() + delay, timeup);
        synchronized (timeUpLockObj) {
            mDelayRunnableMap.put(timeup, task);
        }
    }

    /**
     * 倒计时刷新，该对象放到Map中一直执行，注意在不用的时候要移除该对象的监听回调
     * 
     * @param timeup
     */
    public void startCountDownRefresh(TimeUp timeup) {
        // The invokeTime of 0 is never consulted, because mCanRefresh makes the task run on every
        // tick until stopCountDown or removeAllTimeUp removes it.
        CountDownTask task = new CountDownTask(0, timeup);
        task.setCanRefresh(true);
        synchronized (timeUpLockObj) {
            mDelayRunnableMap.put(timeup, task);
        }
    }

    /**
     * 启动定时器
     */
    public void startTimer() {
        // ensureHandler makes this call work again after stopAllTimer.
        ensureHandler();
        TimeFetcher.fetchServerTime(new TimeFetcher.OnFetchTimeListener() {

            @Override
            public void onFetchTimeSuccess(long time) {
                // Server time seeds the clock and enables the one-minute sync; on failure, the
                // device clock is used and no sync chain starts.
                startTimer(time, TIMER_DELAYER);
                sendSynchronizTimeMsg();
            }

            @Override
            public void onFetchTimeFaliure() {
                startTimer(new Date().getTime(), TIMER_DELAYER);
            }
        });
        // Starts the 30-minute server check at once, whatever the fetch result.
        checkServerTime();
    }
}
