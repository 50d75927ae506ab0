package com.letv.core.timer;

/**
 * Stand-in for the LeTV core library's server-time fetcher (com.letv.core), which no registry
 * serves. There is no LeTV time server here: a fetch fails, and the time is the device's clock.
 */
public class TimeFetcher {

    public interface OnFetchTimeListener {
        void onFetchTimeSuccess(long time);

        void onFetchTimeFaliure();
    }

    public static long getServerTime() {
        return System.currentTimeMillis();
    }

    public static void requestServerTime() {
    }

    public static void fetchServerTime(OnFetchTimeListener listener) {
        if (listener != null) {
            listener.onFetchTimeFaliure();
        }
    }
}
