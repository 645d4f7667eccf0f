/*
 * Holds the completion handlers waiting on one task, in arrival order, and runs them when drained.
 * Handlers are polled one at a time under the lock but run outside it, so a handler added during a
 * drain is picked up by the same loop. The dispatching flag lets only one drain run at a time; a
 * second caller returns at once and leaves its handlers to the running loop.
 */
package app.task;

import java.util.ArrayDeque;

public final class ListenerQueue<ResultT> {
    public ArrayDeque<CompletionHandler<ResultT>> pendingListeners;
    public boolean dispatching;

    public final Object lock = new Object();

    public ListenerQueue() {
    }

    public final void addListener(CompletionHandler<ResultT> handler) {
        synchronized (this.lock) {
            if (pendingListeners == null) {
                pendingListeners = new ArrayDeque<>();
            }
            pendingListeners.add(handler);
        }
    }

    public final void drain(Task<ResultT> task) {
        synchronized (this.lock) {
            // A null queue means no handler was ever added.
            if (pendingListeners == null || dispatching) {
                return;
            }
            dispatching = true;
        }

        do {
            CompletionHandler<ResultT> item;
            synchronized (this.lock) {
                item = this.pendingListeners.poll();
                if (item == null) {
                    this.dispatching = false;
                    return;
                }
            }
            item.handleCompletion(task);
        } while (true);
    }
}
