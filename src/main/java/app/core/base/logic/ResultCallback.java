package app.core.base.logic;

/** Told once when an action is done, with its result (null for Void). */
public interface ResultCallback<T> {

    void callback(T result);
}
