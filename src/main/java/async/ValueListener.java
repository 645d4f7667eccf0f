package async;

/** Told once, on another thread, that a LatchedValue has its value. */
public interface ValueListener<T> {
    void onReady();
}
