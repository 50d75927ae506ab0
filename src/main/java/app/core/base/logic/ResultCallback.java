package app.core.base.logic;

/**
 * Told when a piece of work is done, with its result.
 */
public interface ResultCallback<T> {

    void callback(T result);
}
