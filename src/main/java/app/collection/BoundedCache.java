package app.collection;

import java.util.LinkedHashMap;
import java.util.Map;

/** A least-recently-used cache that drops its eldest entry past maxSize entries. */
public class BoundedCache<K, V> {
    public final LinkedHashMap<K, V> map;

    public BoundedCache(final int maxSize) {
        map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized V put(K key, V value) {
        return map.put(key, value);
    }
}
