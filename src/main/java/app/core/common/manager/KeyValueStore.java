package app.core.common.manager;

import android.content.SharedPreferences;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.util.PrefUtils;

/**
 * The app's small stored values (the paid deadline, the first launch, versions seen), kept in the
 * one preferences file of PrefUtils. A put is seen by reads at once and written in the background;
 * commit writes at once.
 */
public class KeyValueStore {

    private static final KeyValueStore instance = new KeyValueStore();

    public static KeyValueStore getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return PrefUtils.getPreferences(AppInfo.getInstance().getContext());
    }

    public long getLong(String key, long defaultValue) {
        return preferences().getLong(key, defaultValue);
    }

    /** Null when the key was never put. */
    public String getString(String key) {
        return preferences().getString(key, null);
    }

    public void putLong(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public void commit() {
        preferences().edit().commit();
    }
}
