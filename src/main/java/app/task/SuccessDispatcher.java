/*
 * Passes a successful task's result to an OnSuccessListener on the given executor. Unsuccessful
 * tasks are ignored; otherwise a SuccessNotifier is posted and calls the listener there.
 */
package app.task;

import java.util.concurrent.Executor;

public final class SuccessDispatcher<ResultT> implements CompletionHandler<ResultT> {
    /**
     * The "? super ResultT" bound lets a listener declared for a supertype receive this task's
     * result.
     */
    public final OnSuccessListener<? super ResultT> listener;
    public final Executor executor;
    public final Object lock = new Object();

    public SuccessDispatcher(Executor executor, OnSuccessListener<? super ResultT> onSuccessListener) {
        this.executor = executor;
        this.listener = onSuccessListener;
    }

    @Override
    public final void handleCompletion(Task<ResultT> task) {
        if (task.isSuccessful()) {
            synchronized (this.lock) {
                if (listener == null) {
                    return;
                }
            }

            executor.execute(new SuccessNotifier(this, task));
        }
    }

}
