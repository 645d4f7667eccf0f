/*
 * Pairs a status code with a payload, which stays null when the one-argument constructor is used.
 */
package app.eventlog;

public final class QueryResult<T> {
    public final int code;
    public T payload;

    public QueryResult(int code) {
        this.code = code;
    }

    public QueryResult(int code, T value) {
        this.code = code;
        this.payload = value;
    }
}
