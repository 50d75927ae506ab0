package com.talrizo.core.app;

import app.core.base.util.ThreadUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's one event bus. Listeners register for notification names; a posted notification
 * reaches every listener registered for its name, always on the main thread: at once when posted
 * there, else through the main looper.
 */
public class NotificationCenter {

    public interface OnEventListener {
        void onNotification(String name, Object param);
    }

    private static final NotificationCenter instance = new NotificationCenter();

    private final Map<String, List<OnEventListener>> listeners = new LinkedHashMap<String, List<OnEventListener>>();

    public static NotificationCenter getInstance() {
        return instance;
    }

    /** Registers the listener for one name; registering it twice for a name has no effect. */
    public synchronized void addListener(OnEventListener listener, String name) {
        List<OnEventListener> list = listeners.get(name);
        if (list == null) {
            list = new ArrayList<OnEventListener>();
            listeners.put(name, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /** Removes the listener from every name. */
    public synchronized void removeListener(OnEventListener listener) {
        for (List<OnEventListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    private synchronized boolean isRegistered(OnEventListener listener, String name) {
        List<OnEventListener> list = listeners.get(name);
        return list != null && list.contains(listener);
    }

    public void postNotification(final String name, final Object param) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deliver(name, param);
            }
        });
    }

    private void deliver(String name, Object param) {
        List<OnEventListener> targets;
        synchronized (this) {
            List<OnEventListener> list = listeners.get(name);
            if (list == null) {
                return;
            }
            targets = new ArrayList<OnEventListener>(list);
        }
        // A listener removed by an earlier one in this round is skipped.
        for (OnEventListener listener : targets) {
            if (isRegistered(listener, name)) {
                listener.onNotification(name, param);
            }
        }
    }
}
