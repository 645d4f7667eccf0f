package app.rules;

/** The kind of a log revision. */
public final class RevisionType extends CodedValue {
    public RevisionType(int code) {
        super(code);
    }
}
