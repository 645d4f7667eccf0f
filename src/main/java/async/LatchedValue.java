/*
 * Holds a value that is set once; threads wait on readyLatch and then read value, and any
 * registered listeners are told on a separate thread.
 */
package async;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class LatchedValue<T> {
    public final CountDownLatch readyLatch = new CountDownLatch(1);
    public T value;
    public Collection<ValueListener<T>> listeners;

    /**
     * Only the first call stores a value, and later calls return at once. An interrupt during the
     * check is retried, and the thread's interrupt flag is set again before returning. Listeners
     * run once, then the collection is dropped.
     */
    public final synchronized void complete(final T value) {
        // checks the latch without blocking; only the first value is kept
        boolean interrupted = false;
        while (true) {
            try {
                if (readyLatch.await(0, TimeUnit.MILLISECONDS)) {
                    // already completed
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                    return;
                }

                break;
            } catch (InterruptedException e) {
                // interrupted: check again
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }

        this.value = value;
        readyLatch.countDown();

        if (listeners != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (ValueListener<T> listener : listeners) {
                        listener.onReady();
                    }

                    listeners = null;
                }
            }).start();

        }
    }
}
