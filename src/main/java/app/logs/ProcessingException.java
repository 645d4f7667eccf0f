/*
 * An unchecked exception whose reason and detail fields are set by neither constructor.
 */
package app.logs;

public final class ProcessingException extends RuntimeException {

    public String reason;
    public String detail;

    public ProcessingException() {}

    public ProcessingException(String reason) {
        super(reason);
    }
}
