/*
 * Holds one shared scheduled thread pool with five core threads, created when the class loads.
 */
package app.recovery;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class ExecutorHolder {
    public static final ExecutorHolder INSTANCE = new ExecutorHolder();

    public static final ScheduledThreadPoolExecutor executor;

    static {
        executor = new ScheduledThreadPoolExecutor(5);
    }
}
