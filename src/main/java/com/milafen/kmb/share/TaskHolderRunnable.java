package com.milafen.kmb.share;

/**
 * Delivers a task holder's result to its screen; posted to the UI thread.
 */
public final class TaskHolderRunnable implements Runnable {
    public final BaseActivity.BaseActivityTaskHolder holder;

    public TaskHolderRunnable(BaseActivity.BaseActivityTaskHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.activity.onTaskResult(holder.result);
    }
}
