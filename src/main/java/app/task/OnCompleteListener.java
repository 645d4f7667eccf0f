/*
 * Callback that receives the finished task itself, so it can read the outcome, result or
 * exception.
 */
package app.task;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
