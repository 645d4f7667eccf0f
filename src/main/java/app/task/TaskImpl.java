/*
 * A completable task whose state sits behind one lock. setResult completes it exactly once with a
 * value and then drains the listener queue, while the getters read completed, result and exception
 * under the same lock. notifyListeners drains the queue again only once the task is complete, so
 * handlers added after completion still run.
 */
package app.task;

public final class TaskImpl<ResultT> extends Task<ResultT> {
    public boolean completed;
    public Exception exception;
    public final ListenerQueue<ResultT> listeners = new ListenerQueue<>();
    public final Object lock = new Object();
    public ResultT result;

    public TaskImpl() {
    }

    public final void notifyListeners() {
        synchronized (this.lock) {
            if (!this.completed) {
                return;
            }
        }

        this.listeners.drain(this);
    }

    @Override
    public final ResultT getResult() {
        ResultT resultT;
        synchronized (this.lock) {
            if (!this.completed) {
                throw new IllegalStateException("Task is not yet complete");
            } else if (this.exception != null) {
                throw new com.google.android.play.core.oblanex.a_2(this.exception);
            } else {
                resultT = this.result;
            }
        }

        return resultT;
    }

    public final void setResult(ResultT result) {
        synchronized (this.lock) {
            // A second completion throws, so the result cannot be replaced once listeners may have
            // seen it.
            if (this.completed) {
                throw new IllegalStateException("Task is already complete");
            }
            this.completed = true;
            this.result = result;
        }

        // Handlers run after the lock is released, so other threads can read the task while the
        // handlers execute.
        this.listeners.drain(this);
    }

    @Override
    public final Exception getException() {
        synchronized (this.lock) {
            return this.exception;
        }
    }

    @Override
    public final boolean isSuccessful() {
        synchronized (this.lock) {
            boolean z = true;
            // A task that has not completed counts as unsuccessful.
            if (!(this.completed && this.exception == null)) {
                z = false;
            }
            return z;
        }
    }
}
