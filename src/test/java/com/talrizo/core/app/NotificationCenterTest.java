/*
 * Tests that NotificationCenter delivers a post only to listeners of that name, on the main
 * thread, and stops once they are removed. Posts go through a helper that posts from a worker
 * thread and then runs the main looper.
 */
package com.talrizo.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotificationCenterTest {

    /**
     * Keeps every param it receives and the thread of the last call.
     */
    static class Recorder implements NotificationCenter.OnEventListener {
        final List<Object> params = new ArrayList<Object>();
        Thread thread;

        @Override
        public void onNotification(String name, Object param) {
            params.add(param);
            thread = Thread.currentThread();
        }
    }

    /**
     * Posts from a separate thread and joins it, so the post is queued before the main looper is
     * idled and any listener call has run when this returns.
     */
    private static void postFromWorker(final String name, final Object param) throws InterruptedException {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                NotificationCenter.getInstance().postNotification(name, param);
            }
        });
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postReachesListenersOfTheNameOnMainThreadUntilRemoved() throws Exception {
        Recorder login = new Recorder();
        Recorder other = new Recorder();
        NotificationCenter.getInstance().addListener(login, "NOTIFICATION_LOGIN");
        // Registered under another name, so it must get nothing from the login post.
        NotificationCenter.getInstance().addListener(other, "NOTIFICATION_USER_VIP_UPDATE");

        postFromWorker("NOTIFICATION_LOGIN", "user");
        assertEquals(1, login.params.size());
        assertEquals("user", login.params.get(0));
        // Delivery happens on the main looper's thread even though the post came from a worker.
        assertSame(Looper.getMainLooper().getThread(), login.thread);
        assertEquals(0, other.params.size());

        NotificationCenter.getInstance().removeListener(login);
        NotificationCenter.getInstance().removeListener(other);
        // After removal, a post under the same name must add nothing, so login keeps its single
        // entry.
        postFromWorker("NOTIFICATION_LOGIN", null);
        assertEquals(1, login.params.size());
    }
}
