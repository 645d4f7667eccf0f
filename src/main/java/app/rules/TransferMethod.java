package app.rules;

/** The roadside data transfer method code. */
public final class TransferMethod extends CodedValue {
    public TransferMethod(int code) {
        super(code);
    }
}
