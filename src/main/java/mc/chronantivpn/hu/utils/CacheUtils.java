package mc.chronantivpn.hu.utils;

import java.util.concurrent.TimeUnit;

/**
 * A cached value that expires a fixed time after it was stored.
 */
public class CacheUtils<V> {
    private static final long LIFETIME = TimeUnit.MINUTES.toMillis(30);

    private final V value;
    private final long created;

    public CacheUtils(V value) {
        this.value = value;
        this.created = System.currentTimeMillis();
    }

    public V getValue() {
        return value;
    }

    public boolean isExpiration() {
        return System.currentTimeMillis() - created > LIFETIME;
    }
}
