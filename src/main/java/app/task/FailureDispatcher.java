/*
 * Passes a failed task's exception to an OnFailureListener on the given executor. Successful tasks
 * are ignored; otherwise a FailureNotifier is posted, and it calls the listener on the executor's
 * thread.
 */
package app.task;

import java.util.concurrent.Executor;

public final class FailureDispatcher<ResultT> implements CompletionHandler<ResultT> {
    public final Executor executor;
    public final OnFailureListener listener;
    public final Object lock = new Object();

    public FailureDispatcher(Executor executor, OnFailureListener onFailureListener) {
        this.executor = executor;
        this.listener = onFailureListener;
    }

    @Override
    public final void handleCompletion(Task<ResultT> task) {
        // False here means failed, because queues drain only after the task has completed.
        if (task.isSuccessful()) {
            return;
        }

        synchronized (this.lock) {
            if (listener == null) {
                return;
            }
        }

        executor.execute(new FailureNotifier(this, task));
    }
}
