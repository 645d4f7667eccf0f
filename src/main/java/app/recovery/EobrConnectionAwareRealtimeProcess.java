package app.recovery;

/**
 * Hooks for connecting, reconnecting and disconnecting a realtime process.
 */
public interface EobrConnectionAwareRealtimeProcess {
    void onEobrConnect();

    void onLogin();

    void onLogout();

    /** The device reader's name for onEobrConnect. */
    default void connect() {
        onEobrConnect();
    }
}
