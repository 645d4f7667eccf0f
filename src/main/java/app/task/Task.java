/*
 * Read-only view of an asynchronous outcome: a success flag, a result and an exception.
 */
package app.task;

public abstract class Task<ResultT> {
    public abstract Exception getException();

    public abstract ResultT getResult();

    public abstract boolean isSuccessful();
}
