package app.core.base.cache;

import android.content.Context;

/**
 * Base of the app's lazily loaded singletons: init loads once, unless isLoaded (overridden by a
 * subclass that keeps its own state) still says no.
 */
public abstract class BaseCache {

    private boolean loaded;

    public void init(Context context) {
        synchronized (this) {
            if (isLoaded()) {
                return;
            }
            loaded = true;
        }
        load(context);
    }

    protected boolean isLoaded() {
        return loaded;
    }

    protected void load(Context context) {
    }
}
