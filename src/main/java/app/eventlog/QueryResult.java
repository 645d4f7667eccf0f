package app.eventlog;

public final class QueryResult<T> {
    public final int code;
    public T payload;

    public QueryResult(int code) {
        this.code = code;
    }

    public QueryResult(int code, DutyEvent value) {
        this.code = code;
        // Unchecked cast, so this constructor fits only when T is DutyEvent or a supertype.
        this.payload = (T)value;
    }
}
