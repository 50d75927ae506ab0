package server.standin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.config.AppConfig;
import app.core.common.model.response.DeviceOrdersResponse;
import app.store.largefile.HttpExecutor;
import shared.core.base.manager.payment.PaymentManager;
import shared.core.base.model.response.DeviceOrderStatus;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.thread.IoExecutor;
import com.pelvadex.tv.module.billing.pay.MemberPayHelper;

import fit.core.common.util.BackgroundExecutor;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Base of the tests that talk to the server stand-in: each test gets a fresh one, the app pointed
 * at it, the runtime singleton at this test's application and the session read from the (empty)
 * preferences.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public abstract class ServerTestCase {

    protected Context context;
    protected ServerStandIn server;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new ServerStandIn(0);
        server.pointApp(context);
        pointAppInfo();
        AppConfig.getInstance().init(context);
        // the FileProvider keeps the file roots of the first test's application
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // screens of earlier tests are never destroyed: their listeners go with them
        Field listeners = NotificationCenter.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((Map<?, ?>) listeners.get(NotificationCenter.getInstance())).clear();
    }

    /** Points the runtime singleton at this test's application, as the app's start does. */
    private static void pointAppInfo() throws Exception {
        Field application = AppInfo.class.getDeclaredField("application");
        application.setAccessible(true);
        application.set(AppInfo.getInstance(), null);
        AppInfo.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /** Stops the server and the app's timer thread, so no task of this test runs in the next. */
    @After
    public void stopServer() throws Exception {
        drainExecutors();
        server.stop();
        Field timer = com.talrizo.core.util.TaskTimer.class.getDeclaredField("timer");
        timer.setAccessible(true);
        java.util.Timer running = (java.util.Timer) timer.get(null);
        if (running != null) {
            running.cancel();
            timer.set(null, null);
        }
    }

    /**
     * Lets this test's background and I/O work end: a splash's start-up task that ran on in the
     * next test would point the app back at this test's application and server.
     */
    private static void drainExecutors() throws Exception {
        Field background = BackgroundExecutor.class.getDeclaredField("executor");
        background.setAccessible(true);
        Future<?> done = ((ExecutorService) background.get(null)).submit(() -> { });
        long end = System.currentTimeMillis() + 30000;
        while (!done.isDone() && System.currentTimeMillis() < end) {
            // the splash's start-up task sleeps out its 5 s on that thread
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                if (Arrays.toString(thread.getValue()).contains("SplashActivity")) {
                    thread.getKey().interrupt();
                }
            }
            Thread.sleep(20);
        }
        Field io = IoExecutor.class.getDeclaredField("executor");
        io.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) io.get(null);
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** Runs the main looper, moving its clock on, until the condition holds. */
    protected void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(100);
        }
    }

    /** Lets the app run for this much main-looper time. */
    protected void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /** This device becomes a member as a purchase makes one: its order of a year, paid (the test's own call), then the app's VIP refresh. */
    protected void becomeMember() throws Exception {
        DeviceOrderStatus order = call(l -> PaymentManager.getInstance().requestOrderWithDeviceTV(context, null, 101, 9, l));
        server.payments.pay(order.getDeviceOrder().getId());
        this.<DeviceOrdersResponse>call(l -> PaymentManager.getInstance().queryUnbindDeviceOrders(context, l));
        assertTrue(MemberPayHelper.isDeadlineValid());
    }

    /** Starts the request with a listener and returns what the listener got. */
    @SuppressWarnings("unchecked")
    protected <T> T call(Consumer<HttpExecutor.ActionListener<T>> request) throws Exception {
        final AtomicReference<Object[]> result = new AtomicReference<Object[]>();
        request.accept((req, response, content) -> result.set(new Object[]{content}));
        await(() -> result.get() != null);
        return (T) result.get()[0];
    }
}
