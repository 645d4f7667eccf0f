/*
 * Sends a finished task to an OnCompleteListener on the main thread, whatever its outcome.
 * handleCompletion checks the listener under the lock, then posts a DispatchRunnable that carries
 * this dispatcher and the task.
 */
package app.task;

import client.api.internal.DispatchRunnable;

import java.util.concurrent.Executor;

public final class CompleteDispatcher<ResultT> implements CompletionHandler<ResultT> {
    public final OnCompleteListener<ResultT> listener;
    public final Executor executor;
    public final Object lock = new Object();

    public CompleteDispatcher(MainThreadExecutor executor, OnCompleteListener<ResultT> onCompleteListener) {
        this.executor = executor;
        this.listener = onCompleteListener;
    }

    @Override
    public final void handleCompletion(Task<ResultT> task) {
        synchronized (this.lock) {
            if (listener == null) {
                return;
            }
        }

        executor.execute(new DispatchRunnable(1, this, task));
    }
}
