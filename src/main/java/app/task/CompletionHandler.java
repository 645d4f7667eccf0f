/*
 * A step run against a finished task; ListenerQueue invokes each queued one in turn.
 */
package app.task;

public interface CompletionHandler<ResultT> {
    void handleCompletion(Task<ResultT> task);

}
