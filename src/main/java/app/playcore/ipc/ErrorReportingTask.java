/*
 * Runnable wrapper that calls execute and routes any Exception it throws to an optional
 * ErrorCallback instead of letting it escape.
 */
package app.playcore.ipc;

import app.playcore.tasks.ErrorCallback;

public abstract class ErrorReportingTask implements Runnable {
    public final ErrorCallback errorListener;

    public abstract void execute();

    public ErrorReportingTask() {
        this.errorListener = null;
    }

    public ErrorReportingTask(ErrorCallback errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public final void run() {
        try {
            execute();
        } catch (Exception e) {
            // With no listener, as after the no-argument constructor, the exception is dropped;
            // Errors are not caught at all.
            ErrorCallback listener = this.errorListener;
            if (listener != null) {
                listener.onError(e);
            }
        }
    }
}
