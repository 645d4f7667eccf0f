package app.rules;

/** The kind of a log entry. */
public final class EntryKind extends CodedValue {
    public EntryKind(int code) {
        super(code);
    }
}
