/*
 * Holds the app's single DataCache, built when the class loads, whose public store field holds a
 * CacheStore.
 */
package app.cache;

import app.storage.CacheStore;

/**
 * The app's one device-data cache.
 */
public final class DataCache {
    private static final DataCache INSTANCE = new DataCache();

    public final Object store = new CacheStore();

    public static DataCache getInstance() {
        return INSTANCE;
    }
}
