package app.datastore;

import app.logs.LogSession;

/**
 * Listens for app events. SessionState tells it when the current user changes; implementers that
 * do not care about that keep the default, which does nothing.
 */
public interface EventListener {
    default void notify(LogSession previousUser, LogSession currentUser) {
    }
}
