/*
 * Kinds of log copy, each with a fixed int code from 1 to 3.
 */
package app.rules;

public enum LogCopyType {
    ACTIVE_LOCAL_LOG(1),

    SUBMITTED_LOG(2),

    SERVER_COPY(3);

    public final int code;

    LogCopyType(int code) {
        this.code = code;
    }

}
