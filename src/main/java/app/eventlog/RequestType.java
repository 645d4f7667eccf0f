package app.eventlog;

import app.rules.CodedValue;

/**
 * How a device record is looked up: 1 by record id (-1 for the newest), 2 by time.
 */
public final class RequestType extends CodedValue {
    public RequestType(int value) {
        super(value);
    }
}
