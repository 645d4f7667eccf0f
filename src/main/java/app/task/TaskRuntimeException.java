/*
 * Unchecked base for task errors, built either from a cause exception or from a message.
 */
package app.task;

public abstract class TaskRuntimeException extends RuntimeException {
    public TaskRuntimeException(Exception exception) {
        super(exception);
    }

    public TaskRuntimeException(String message) {
        super(message);
    }

}
