package app.rules;

/** The state of an unidentified-driver event on this device, by its stored code. */
public enum UnidentifiedEventStatus {
    NONE(0), LOCAL(1), SUBMITTED(2), REVIEWED(3), CLAIMED(4);

    public final int code;
    public final int value;

    UnidentifiedEventStatus(int code) {
        this.code = code;
        this.value = code;
    }
}
