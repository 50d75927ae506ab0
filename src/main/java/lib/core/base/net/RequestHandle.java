package lib.core.base.net;

import android.os.SystemClock;

import app.core.base.util.ThreadUtils;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;

/**
 * Sends one request again and again until its listener says the loop is done, the handle is
 * cancelled or the polling time is over. The first request goes out at start; each next one an
 * interval after the last answer, twice the interval once the slow-down time has passed.
 */
public class RequestHandle {

    public interface Listener<T> {
        /** True ends the loop. */
        boolean onLoopRequestFinish(BaseRequest request, HttpResponse response, T content);
    }

    private final Runnable sender;
    private volatile boolean cancelled;
    private int interval = 3000;
    private int slowAfter = 60000;
    private int stopAfter = 300000;
    private long startTime = SystemClock.uptimeMillis();

    private <T> RequestHandle(final BaseRequest request, final Class<T> clazz, final Listener<T> listener) {
        sender = new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                HttpExecutor.execute(request, clazz, new HttpExecutor.ActionListener<T>() {
                    @Override
                    public void actionFinished(BaseRequest request, HttpResponse response, T content) {
                        if (cancelled || listener.onLoopRequestFinish(request, response, content)) {
                            return;
                        }
                        long elapsed = SystemClock.uptimeMillis() - startTime;
                        if (elapsed < stopAfter) {
                            ThreadUtils.postDelayed(sender, elapsed < slowAfter ? interval : 2L * interval);
                        }
                    }
                });
            }
        };
    }

    public static <T> RequestHandle start(BaseRequest request, Class<T> clazz, Listener<T> listener) {
        RequestHandle handle = new RequestHandle(request, clazz, listener);
        handle.sender.run();
        return handle;
    }

    /** Sets the loop's timing, counted from now, all in milliseconds. */
    public void startPolling(int intervalMillis, int slowAfterMillis, int stopAfterMillis) {
        interval = intervalMillis;
        slowAfter = slowAfterMillis;
        stopAfter = stopAfterMillis;
        startTime = SystemClock.uptimeMillis();
    }

    public void cancel() {
        cancelled = true;
    }
}
