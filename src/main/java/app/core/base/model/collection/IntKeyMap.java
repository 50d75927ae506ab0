package app.core.base.model.collection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A map of items by id that keeps the order they were put in.
 */
public class IntKeyMap<K, V> {

    private final Map<K, V> map = new LinkedHashMap<K, V>();

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized void put(K key, V value) {
        map.put(key, value);
    }

    public synchronized List<V> getValues() {
        return new ArrayList<V>(map.values());
    }

    public synchronized int size() {
        return map.size();
    }

    public synchronized void clear() {
        map.clear();
    }
}
