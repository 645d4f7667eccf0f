package app.rules;

/** The Canadian off-duty deferral status code. */
public final class DeferralStatus extends CodedValue {
    public DeferralStatus(int code) {
        super(code);
    }
}
