/*
 * Runnable that FailureDispatcher posts. On the executor's thread it rechecks the listener under
 * the dispatcher's lock and hands it the task's exception while still holding that lock.
 */
package app.task;

public final class FailureNotifier implements Runnable {
    public final FailureDispatcher owner;
    public final Task task;
    public FailureNotifier(FailureDispatcher owner, Task task){
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (owner.lock) {
            if (owner.listener != null) {
                owner.listener.onFailure(task.getException());
            }
        }
    }
}
