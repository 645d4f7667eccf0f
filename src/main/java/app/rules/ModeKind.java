package app.rules;

/** The mode code of a record. */
public final class ModeKind extends CodedValue {
    public ModeKind(int code) {
        super(code);
    }
}
