package app.collection;

import java.util.HashMap;

/** A plain map; callers guard it with their own lock. */
public class SimpleMap<K, V> extends HashMap<K, V> {
}
