/*
 * A process-wide slot for a Boolean result. It starts as null until a value is stored.
 */
package app.splits;

import java.util.concurrent.atomic.AtomicReference;

public final class SplitsState {

    public static final AtomicReference<Boolean> lastResult = new AtomicReference<>(null);
}
