package app.storage;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Values read from the ELD and kept between reads; EobrReader invalidates it after a read that
 * moves the device's record pointers.
 */
public final class CacheStore {
    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public void invalidate() {
        values.clear();
    }
}
