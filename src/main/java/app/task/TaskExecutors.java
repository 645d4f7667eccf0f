/*
 * Shared static executors; MAIN_THREAD_EXECUTOR posts work to the main thread.
 */
package app.task;

public final class TaskExecutors {
    public static final HttpClientHelper DIRECT_EXECUTOR = new HttpClientHelper();
    public static final MainThreadExecutor MAIN_THREAD_EXECUTOR = new MainThreadExecutor();

}
