/*
 * Runnable that SuccessDispatcher posts. On the executor's thread it rechecks the listener under
 * the dispatcher's lock and passes it the task's result while holding that lock.
 */
package app.task;

public final class SuccessNotifier implements Runnable {
    public final SuccessDispatcher owner;
    public final Task task;

    public SuccessNotifier(SuccessDispatcher owner, Task task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (owner.lock) {
            if (owner.listener != null) {
                owner.listener.onSuccess(task.getResult());
            }
        }
    }

}
