/*
 * Contract for a byte-array store keyed by strings, with load, flush, cache clearing and teardown
 * around put and get.
 */
package app.store.largefile;

public interface KeyValueStore
{
	public abstract void load();

	public abstract void flush();

	public abstract void clearCache();

	public abstract byte[] put(String key, byte[] value);

	public abstract void destroy();

	public abstract byte[] get(String key);

	public abstract void release();
}
